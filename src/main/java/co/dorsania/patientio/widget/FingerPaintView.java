/*
 * Free-hand drawing view that follows one pointer at a time and turns each stroke into a Path
 * drawn with one shared Paint. Each stroke also adds a list of PointF samples to mPathPoints;
 * these lists are what saveToBundle writes and restoreFromBundle replays into Paths. The listener
 * hears when a stroke starts, true as its second argument, and when a stroke ends or the drawing
 * is cleared or restored, false. asBitmap renders the current view into a bitmap.
 */
package co.dorsania.patientio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.dorsania.patientio.R;

import java.util.ArrayList;

public class FingerPaintView extends View {

	private Paint                         mPaint;
	private int                           mColor;
	private int                           mSize;
	private ArrayList<Path>               mPaths;
	/**
	 * Id of the pointer drawing the current stroke, or -1 when no stroke is in progress.
	 */
	private int                           mActivePointerId;
	private Path                          mActivePath;
	private ArrayList<ArrayList<PointF>>  mPathPoints;
	private ArrayList<PointF>             mActivePathPoints;
	private IFingerPaintViewListener      mListener;

	/**
	 * Strokes are stored under this prefix plus their index, such as POINT_0 and POINT_1.
	 */
	private static final String BUNDLE_BASE_KEY = "POINT_";

	public FingerPaintView(Context context) {
		super(context);
		mPaths = new ArrayList<>();
		mPathPoints = new ArrayList<>();
		mColor = Color.BLACK;
		mSize = 12;
		mActivePointerId = -1;
		init(context, null);
	}

	public FingerPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaths = new ArrayList<>();
		mPathPoints = new ArrayList<>();
		mColor = Color.BLACK;
		mSize = 12;
		mActivePointerId = -1;
		init(context, attrs);
	}

	public FingerPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaths = new ArrayList<>();
		mPathPoints = new ArrayList<>();
		mColor = Color.BLACK;
		mSize = 12;
		mActivePointerId = -1;
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FingerPaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mPaths = new ArrayList<>();
		mPathPoints = new ArrayList<>();
		mColor = Color.BLACK;
		mSize = 12;
		mActivePointerId = -1;
		init(context, attrs);
	}

	/**
	 * Three strokes give keys POINT_0 to POINT_2. The indexes have no gaps, which the restore loop
	 * needs because it stops at the first missing key.
	 */
	public Bundle saveToBundle() {
		Bundle bundle = new Bundle();

		for (int i = 0; i < mPathPoints.size(); i++) {
			bundle.putParcelableArrayList(BUNDLE_BASE_KEY + i, mPathPoints.get(i));
		}

		return bundle;
	}

	public void restoreFromBundle(Bundle bundle) {
		mPathPoints = new ArrayList<>();

		int index = 0;

		// Reads keys in order until one is missing; with POINT_0 to POINT_2 present, the loop
		// stops when POINT_3 is absent.
		while (bundle.containsKey(BUNDLE_BASE_KEY + index)) {
			ArrayList<PointF> points = bundle.getParcelableArrayList(BUNDLE_BASE_KEY + index);
			mPathPoints.add(points);

			// An empty point list is kept in mPathPoints but produces no Path.
			if (points.size() > 0) {
				mActivePath = new Path();
				mPaths.add(mActivePath);

				for (int i = 0; i < points.size(); i++) {
					if (i == 0) {
						mActivePath.moveTo(points.get(i).x, points.get(i).y);
						// A radius-1 circle at the first point keeps a single tap visible as a
						// dot, matching how ACTION_DOWN starts a stroke.
						mActivePath.addCircle(points.get(i).x, points.get(i).y, 1, Path.Direction.CW);
					} else {
						mActivePath.lineTo(points.get(i).x, points.get(i).y);
					}
				}

				// Cleared so the touch handler cannot extend a restored stroke.
				mActivePath = null;
			}

			index++;
		}

		if (mListener != null) {
			mListener.onFingerPaintChanged(hasData(), false);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FingerPaintView);

			if (arr != null) {
				// Styleable index 0 is read as the color and index 1 as a pixel size; each missing
				// value keeps its default, black or 12.
				if (arr.hasValue(0)) {
					mColor = arr.getColor(0, mColor);
				}

				if (arr.hasValue(1)) {
					mSize = arr.getDimensionPixelSize(1, mSize);
				}

				arr.recycle();
			}
		}

		// Built after the attributes are read, so the Paint uses the styled color and width.
		buildPaint();

		setOnTouchListener(mOnTouchListener);
	}

	private void buildPaint() {
		// All strokes share this Paint, so a new color or width applies to every existing stroke
		// at the next redraw. The setters below do not invalidate the view themselves.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mSize);
	}

	public Bitmap asBitmap() {
		Bitmap bitmap = null;

		// Returns null before layout, when width or height is 0. draw renders the whole view,
		// background included.
		if (getWidth() > 0 && getHeight() > 0) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(canvas);
		}

		return bitmap;
	}

	public void setStrokeWidth(int width) {
		mSize = width;
		buildPaint();
	}

	public void setColor(int color) {
		mColor = color;
		buildPaint();
	}

	public void clear() {
		mPaths.clear();
		mPathPoints.clear();
		invalidate();

		if (mListener != null) {
			mListener.onFingerPaintChanged(hasData(), false);
		}
	}

	public boolean hasData() {
		// Based on mPaths, so restored strokes count but empty point lists do not.
		return mPaths != null && mPaths.size() > 0;
	}

	public void setListener(IFingerPaintViewListener listener) {
		mListener = listener;
	}

	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int actionIndex = event.getActionIndex();

			// While a stroke is active, the index of its pointer is used. If that pointer is
			// absent from the event, findPointerIndex gives -1 and the check below ignores the
			// event.
			if (mActivePointerId != -1) {
				actionIndex = event.findPointerIndex(mActivePointerId);
			}

			// Only events whose action index matches the tracked pointer are handled, so a second
			// finger does not change the stroke.
			if (event.getActionIndex() == actionIndex) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Starts a new stroke and adds it right away, so it draws while the finger
						// moves.
						mActivePointerId = event.getPointerId(actionIndex);
						mActivePath = new Path();
						mActivePath.moveTo(event.getX(actionIndex), event.getY(actionIndex));
						mActivePath.addCircle(event.getX(actionIndex), event.getY(actionIndex), 1, Path.Direction.CW);
						mActivePathPoints = new ArrayList<>();
						mActivePathPoints.add(new PointF(event.getX(actionIndex), event.getY(actionIndex)));
						mPaths.add(mActivePath);
						mPathPoints.add(mActivePathPoints);

						if (mListener != null) {
							mListener.onFingerPaintChanged(hasData(), true);
						}

						break;
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// The final position is added before tracking resets to -1, and the next
						// ACTION_DOWN starts a fresh stroke.
						addEventToPath(mActivePath, event, actionIndex);
						mActivePath = null;
						mActivePointerId = -1;
						mActivePathPoints = null;

						if (mListener != null) {
							mListener.onFingerPaintChanged(hasData(), false);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						addEventToPath(mActivePath, event, actionIndex);
						break;
				}

				// Redraws after each handled event. The listener returns true for every event, so
				// the view keeps receiving the rest of the gesture.
				invalidate();
			}

			return true;
		}

		private void addEventToPath(Path path, MotionEvent event, int actionIndex) {
			// A null path, such as a move with no stroke started, is ignored.
			if (path != null) {
				// A move event can batch earlier samples. These are added oldest first, before the
				// current position, so fast strokes keep their shape.
				if (event.getHistorySize() > 0) {
					for (int i = 0; i < event.getHistorySize(); i++) {
						path.lineTo(event.getHistoricalX(actionIndex, i),
						            event.getHistoricalY(actionIndex, i));

						if (mActivePathPoints != null) {
							mActivePathPoints.add(new PointF(event.getHistoricalX(actionIndex, i),
									event.getHistoricalY(actionIndex, i)));
						}
					}
				}

				path.lineTo(event.getX(actionIndex),
				            event.getY(actionIndex));

				if (mActivePathPoints != null) {
					mActivePathPoints.add(new PointF(event.getX(actionIndex),
							event.getY(actionIndex)));
				}
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		// Iterates over a copy, so changes to mPaths during the loop do not affect this frame.
		ArrayList<Path> paths = new ArrayList<>(mPaths);

		for (Path path : paths) {
			canvas.drawPath(path, mPaint);
		}
	}

	public interface IFingerPaintViewListener {
		/**
		 * containsData is hasData(). isDataChanging is true only when a stroke begins.
		 */
		void onFingerPaintChanged(boolean containsData, boolean isDataChanging);
	}
}
