/*
 * Shows an image clipped to a circle, with an optional filled background and border ring, an
 * animated two-colour loading ring around the edge, and an animated symbol drawn over the image.
 * Public setters store colours and widths, and updatePaints copies them into the Paint objects.
 * Animators started by startLoadingAnimation and the symbol methods write progress fields through
 * private setters that invalidate. onDraw reads those fields on every frame, so the fields are the
 * only state shared between the animations and drawing. setImageForRowHelper configures the
 * styling for a list row and loads the picture with Picasso.
 */
package co.dorsania.patientio.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import co.dorsania.patientio.R;

import com.squareup.picasso.Picasso;

/**
 * A circular image view whose drawing order in onDraw is: background, clip, image, border, loading
 * arcs, then symbol.
 */
public class CircleImageViewLoader extends ImageView {

    /**
     * A colour of 0 turns a layer off: onDraw skips the background, the border and each loading
     * arc whose colour is 0.
     */
    private int mCircleBgColor = 0;
    private int mCircleBorderColor = 0;
    /**
     * Width in pixels, which the XML attribute can override; at 0 or less no border ring is drawn.
     */
    private int mCircleBorderWidth = 2;

    /**
     * Base stroke widths of the loading rings; onDraw multiplies them by the entering percentage,
     * so the rings grow from nothing while loading starts.
     */
    private int mLoadingBackgroundWidth = 2;
    private int mLoadingForgroundWidth = 2;

    private Paint mBgPaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private Paint mLoadingForgroundPaint = new Paint();
    private Paint mLoadingBackgroundPaint = new Paint();
    private Paint mSymbolBgPaint = new Paint();
    private Paint mSymbolPaint = new Paint();


    /**
     * The AnimatorSet from startLoadingAnimation, kept so cancelLoadingAnimation can stop it; null
     * after a cancel.
     */
    private Animator mLoadingAnimator;

    private int mLoadingBackgroundColor = 0;
    /**
     * Degrees as used by Path.addArc: 0 is three o'clock and values increase clockwise, so 270 is
     * twelve o'clock.
     */
    private float mLoadingStartAngle;
    private float mLoadingSweepAngle;
    private int mLoadingColor = 0;
    private boolean mFinishLoading;

    private StartLoadingAnimType mEnterLoadingType = StartLoadingAnimType.SHRINK;
    /**
     * Runs from 0 to 1 while loading starts and can briefly exceed 1 through the overshoot
     * interpolator; 0 hides both loading rings.
     */
    private float mEnteringLoadingAnimationPercentage;


    private Animator mSymbolAnimator;
    private CircleImageViewLoader.SymbolType mSymbolType;
    /**
     * Symbol progress; at 0 or below onDraw draws no symbol, and it can pass 1 or drop below 0
     * through overshoot.
     */
    private float mSymbolAnimationPercentage = 0;
    private int mSymbolColor = 0;
    private int mSymbolBackgroundColor = 0;
    /**
     * When true, onDraw rotates the symbol in the opposite sense, so hiding spins it onward
     * instead of back.
     */
    private boolean mSymbolHiding = false;
    /**
     * Also used as the radius of the SMILE eyes; reset to 16 by resetSymbolAnimationValues.
     */
    private int mSymbolStrokeWidth = 16;

    /**
     * Each value selects one branch of the symbol block in onDraw.
     */
    public enum SymbolType {
        CHECKMARK,
        X,
        EXCLAIMATION,
        PLUS,
        SMILE
    }

    /**
     * NONE draws the image untransformed while loading, SHRINK scales it down by up to 20%, and
     * ROTATE spins it one full turn.
     */
    public enum StartLoadingAnimType {
        NONE,
        SHRINK,
        ROTATE
    }

    /**
     * Created from code: attrs is null, so init keeps the field defaults.
     */
    public CircleImageViewLoader(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImageViewLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * With false, the loading colours set through the setters survive a cancel. The entering
     * percentage goes back to 0, which hides both rings and removes any shrink or rotation from
     * the image.
     */
    private void resetLoadingAnimationValues(boolean resetLoadingColors) {
        if (resetLoadingColors) {
            mLoadingBackgroundColor = 0;
            mLoadingColor = 0;
        }
        mLoadingStartAngle = 270;
        mLoadingSweepAngle = 270;
        mFinishLoading = false;

        mEnteringLoadingAnimationPercentage = 0;
    }
    /**
     * Also puts the stroke width back to 16, so a value passed to setSymbolStrokeWidth is lost
     * after cancelSymbolAnimation.
     */
    private void resetSymbolAnimationValues() {
        mSymbolAnimationPercentage = 0;
        mSymbolColor = 0;
        mSymbolBackgroundColor = 0;
        mSymbolHiding = false;
        mSymbolStrokeWidth = 16;
    }

    /**
     * Resets animation state, reads the XML attributes, builds the paints, then chooses a layer
     * type; the paints must be built after the attributes are read.
     */
    private void init(Context context, AttributeSet attrs) {
        resetLoadingAnimationValues(true);
        resetSymbolAnimationValues();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleImageView);
            if (typedArray != null) {
                // indices: 0 = background color, 1 = border color, 2 = border width
                if (typedArray.hasValue(0)) {
                    mCircleBgColor = typedArray.getColor(0,
                            mCircleBgColor);
                }
                if (typedArray.hasValue(1)) {
                    mCircleBorderColor = typedArray.getColor(1,
                            mCircleBorderColor);
                }
                if (typedArray.hasValue(2)) {
                    mCircleBorderWidth = typedArray.getDimensionPixelSize(2,
                            mCircleBorderWidth);
                }

                // The TypedArray must be recycled once read, and nothing may be read from it after
                // this line.
                typedArray.recycle();
            }
        }
        // Builds the paints from the values read above before the first draw.
        updatePaints();


        // onDraw clips to a circular Path with canvas.clipPath, which hardware rendering on older
        // releases does not support, so a software layer is used below API 21.
        if (Build.VERSION.SDK_INT >= 21)
            setLayerType(View.LAYER_TYPE_NONE, null);
        else
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * Copies the current colour and width fields into the six paints and does not invalidate.
     * Every colour or width change must pass through here, and the loading listener also calls it
     * to undo its colour swap. onDraw overwrites the loading stroke widths on every frame.
     */
    private void updatePaints() {
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(mCircleBgColor);
        mBgPaint.setStyle(Paint.Style.FILL);

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mCircleBorderColor);
        mBorderPaint.setStrokeWidth(mCircleBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mLoadingBackgroundPaint.setAntiAlias(true);
        mLoadingBackgroundPaint.setColor(mLoadingBackgroundColor);
        mLoadingBackgroundPaint.setStrokeWidth(mLoadingBackgroundWidth);
        mLoadingForgroundPaint.setStrokeCap(Paint.Cap.BUTT);
        mLoadingBackgroundPaint.setStyle(Paint.Style.STROKE);

        mLoadingForgroundPaint.setAntiAlias(true);
        mLoadingForgroundPaint.setColor(mLoadingColor);
        mLoadingForgroundPaint.setStrokeWidth(mLoadingForgroundWidth);
        mLoadingForgroundPaint.setStrokeCap(Paint.Cap.BUTT);
        mLoadingForgroundPaint.setStyle(Paint.Style.STROKE);

        mSymbolBgPaint.setAntiAlias(true);
        mSymbolBgPaint.setColor(mSymbolBackgroundColor);
        mSymbolBgPaint.setStyle(Paint.Style.FILL);

        mSymbolPaint.setAntiAlias(true);
        mSymbolPaint.setColor(mSymbolColor);
        mSymbolPaint.setStrokeWidth(mSymbolStrokeWidth);
        mSymbolPaint.setStrokeCap(Paint.Cap.ROUND);
        mSymbolPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Each setter below stores the value and rebuilds the paints; the change appears on the next
     * redraw.
     */
    public void setCircleBgColor(int circleBgColor) {
        this.mCircleBgColor = circleBgColor;
        updatePaints();
    }


    public void setCircleBorderColor(int circleBorderColor) {
        this.mCircleBorderColor = circleBorderColor;
        updatePaints();
    }

    public void setCircleBorderWidth(int circleBorderWidth) {
        this.mCircleBorderWidth = circleBorderWidth;
        updatePaints();
    }

    /**
     * A base width: at entering percentage 0.5, a width of 2 is drawn 1 px wide.
     */
    public void setLoadingBackgroundWidth(int loadingBackgroundWidth) {
        this.mLoadingBackgroundWidth = loadingBackgroundWidth;
        updatePaints();
    }

    public void setLoadingForgroundWidth(int loadingForgroundWidth) {
        this.mLoadingForgroundWidth = loadingForgroundWidth;
        updatePaints();
    }

    public void setLoadingColor(int loadingColor) {
        this.mLoadingColor = loadingColor;
        updatePaints();
    }

    public void setLoadingBackgroundColor(int loadingBackgroundColor) {
        this.mLoadingBackgroundColor = loadingBackgroundColor;
        updatePaints();
    }

    /**
     * Also sets the radius of the SMILE eyes.
     */
    public void setSymbolStrokeWidth(int symbolStrokeWidth) {
        mSymbolStrokeWidth = symbolStrokeWidth;
        updatePaints();
    }

    /**
     * These private setters are called from animator update listeners, and invalidate schedules
     * onDraw for the new frame.
     */
    private void setLoadingStartAngle(float loadingStartAngle) {
        this.mLoadingStartAngle = loadingStartAngle;
        invalidate();
    }

    private void setLoadingSweepAngle(float loadingSweepAngle) {
        this.mLoadingSweepAngle = loadingSweepAngle;
        invalidate();
    }

    private void setSymbolAnimationPercentage(float symbolAnimationPercentage) {
        this.mSymbolAnimationPercentage = symbolAnimationPercentage;
        invalidate();
    }

    /**
     * Only rebuilds the paints; the frame is redrawn by the start and sweep animators, which run
     * in the same set and invalidate.
     */
    private void setEnteringLoadingAnimationPercentage(float enteringLoadingAnimationPercentage) {
        this.mEnteringLoadingAnimationPercentage = enteringLoadingAnimationPercentage;
        updatePaints();
    }

    public StartLoadingAnimType getEnterLoadingType() {
        return mEnterLoadingType;
    }

    /**
     * Read on every onDraw, so a change made during loading applies from the next frame.
     */
    public void setEnterLoadingType(StartLoadingAnimType enterLoadingType) {
        this.mEnterLoadingType = enterLoadingType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Falls back to the measured size when layout has not yet assigned one.
        if (w == 0) {
            w = getMeasuredWidth();
        }

        if (h == 0) {
            h = getMeasuredHeight();
        }


        // draw circular background
        if (mCircleBgColor != 0) {
            // The radius is 2 px smaller than half the shorter side: a 100×80 view draws at (50,
            // 40) with radius 38.
            canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - 2f, mBgPaint);
        }

        // Everything drawn after this is clipped to the full circle, and p is reused later as the
        // symbol background shape.
        Path p = new Path();
        p.addCircle(w / 2f, h / 2f, Math.min(w, h)/2f, Path.Direction.CW);
        canvas.clipPath(p);

        if (mEnterLoadingType != StartLoadingAnimType.NONE) {
            canvas.save();
            if (mEnterLoadingType == StartLoadingAnimType.SHRINK) {
                // Percentage 0 gives scale 1, 0.5 gives 0.9 and 1 gives 0.8; an overshoot above 1
                // shrinks slightly past 0.8.
                float scale = 1f - 0.2f * mEnteringLoadingAnimationPercentage;
                canvas.scale(scale, scale, w / 2f, h / 2f);
            } else if (mEnterLoadingType == StartLoadingAnimType.ROTATE) {
                canvas.rotate(360f * mEnteringLoadingAnimationPercentage, w / 2f, h / 2f);
            }
            // save and restore confine the scale or rotation to the image, so the rings and symbol
            // stay untransformed.
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }


        // draw inner border ring
        if (mCircleBorderWidth > 0 && mCircleBorderColor != 0) {
            // Pulling the radius in by half the stroke keeps the whole stroke inside the clip: a 2
            // px border in a 100 px view uses radius 49 and covers 48 to 50.
            float hsw = mCircleBorderWidth / 2f;
            Path pr = new Path();
            pr.addCircle(w / 2f, h / 2f, Math.min(w, h)/2f - hsw, Path.Direction.CW);
            canvas.drawPath(pr, mBorderPaint);
        }

        // The drawn width follows the entering percentage; it is 0 whenever loading is not
        // running, because reset sets the percentage to 0.
        float loadingBackgroundWidth = mLoadingBackgroundWidth * mEnteringLoadingAnimationPercentage;
        // draw loading background
        if (loadingBackgroundWidth > 0 && mLoadingBackgroundColor != 0) {
            float hsw = loadingBackgroundWidth / 2f;

            Path p2 = new Path();
            // The oval is inset by half the stroke so the ring fits the clip; it uses w and h
            // separately, so a non-square view gets an ellipse.
            RectF oval = new RectF(0f + hsw, 0f + hsw, w - hsw, h - hsw);
            // A sweep minus 360 is negative, so this arc runs counterclockwise from the same start
            // and covers exactly what the foreground arc leaves: a sweep of 270 gives -90, the
            // remaining quarter.
            p2.addArc(oval, mLoadingStartAngle, mLoadingSweepAngle - 360f);
            // Set per frame because it depends on the percentage; this replaces the width set by
            // updatePaints.
            mLoadingBackgroundPaint.setStrokeWidth(loadingBackgroundWidth);
            canvas.drawPath(p2, mLoadingBackgroundPaint);
        }
        float loadingForgroundWidth = mLoadingForgroundWidth * mEnteringLoadingAnimationPercentage;
        // draw loading thick ring
        if (loadingForgroundWidth > 0 && mLoadingColor != 0) {
            float hsw = loadingForgroundWidth / 2f;

            Path p2 = new Path();
            RectF oval = new RectF(0f + hsw, 0f + hsw, w - hsw, h - hsw);
            p2.addArc(oval, mLoadingStartAngle, mLoadingSweepAngle);
            mLoadingForgroundPaint.setStrokeWidth(loadingForgroundWidth);
            canvas.drawPath(p2, mLoadingForgroundPaint);
        }

        // Nothing is drawn when no type is set or progress is at or below 0, as during the end of
        // a hide overshoot.
        if (mSymbolType != null && mSymbolAnimationPercentage > 0) {
            // Background opacity follows progress, so 0.5 gives 128; the cap at 255 handles
            // overshoot above 1.
            int alpha = Math.round(Math.min(mSymbolAnimationPercentage * 255, 255));
            mSymbolBgPaint.setAlpha(alpha);
            canvas.drawPath(p, mSymbolBgPaint);

            // Symbol sizes derive from 40% of the width only: a 100 px view gives 40.
            float usableWidth = w * 0.4f;
            float ldouble;
            float lsingle;
            int centerx = Math.round(w / 2f);
            int centery = Math.round(h / 2f);

            // The angle is 360 - s + s·p. When showing, s is 90 and p goes 0 to 1, so the angle
            // goes 270 to 360 (upright). When hiding, s is -90 and p goes 1 to 0, so the angle
            // goes 360 to 450, still clockwise.
            int startRotation = 90;
            if (mSymbolHiding)
                startRotation = -startRotation;

            canvas.save();
            canvas.rotate(360 - startRotation + startRotation * mSymbolAnimationPercentage, centerx, centery);

            if (mSymbolType == SymbolType.CHECKMARK) {
                // left arm is one unit, right arm three units
                ldouble = usableWidth / 4f;
                lsingle = ldouble * 3f;

                int delta2 = Math.round(lsingle * mSymbolAnimationPercentage);
                int delta = Math.round(ldouble * mSymbolAnimationPercentage);

                // mid moves left and down as p grows, so the mark stays roughly centred as it
                // grows.
                Point mid = new Point(centerx - Math.round(ldouble * mSymbolAnimationPercentage), centery + Math.round(ldouble * 1.5f * mSymbolAnimationPercentage));

                Point edge1 = new Point(mid.x - delta, mid.y - delta);
                Point edge2 = new Point(mid.x + delta2, mid.y - delta2);

                // Each arm starts with its own moveTo at mid, so the two strokes are separate
                // segments.
                Path pp = new Path();
                pp.moveTo(mid.x, mid.y);
                pp.lineTo(edge1.x, edge1.y);

                pp.moveTo(mid.x, mid.y);
                pp.lineTo(edge2.x, edge2.y);

                canvas.drawPath(pp, mSymbolPaint);

            } else if (mSymbolType == SymbolType.X) {
                // Four strokes from the centre to the corners; at 100 px and p = 1, delta is 20,
                // making a 40 px cross.
                lsingle = usableWidth / 2f;
                int delta = Math.round(lsingle * mSymbolAnimationPercentage);
                Point mid = new Point(centerx, centery);

                Point edge1 = new Point(mid.x - delta, mid.y - delta);
                Point edge2 = new Point(mid.x + delta, mid.y - delta);
                Point edge3 = new Point(mid.x - delta, mid.y + delta);
                Point edge4 = new Point(mid.x + delta, mid.y + delta);

                Path pp = new Path();

                for (Point p3 : new Point[]{edge1, edge2, edge3, edge4}) {
                    pp.moveTo(mid.x, mid.y);
                    pp.lineTo(p3.x, p3.y);
                }

                canvas.drawPath(pp, mSymbolPaint);
            } else if (mSymbolType == SymbolType.EXCLAIMATION) {
                // At 100 px and p = 1, lsingle is 8, mid is 8 px above centre, and the bar spans
                // 12 px either side of mid. The dot starts 24 px below mid and is a 4 px stroke
                // that the round caps turn into a dot.
                lsingle = usableWidth / 5;
                Point mid = new Point(centerx, Math.round(centery - lsingle));

                Point edge1 = new Point(mid.x, mid.y - Math.round(lsingle * 1.5f * mSymbolAnimationPercentage));
                Point edge2 = new Point(mid.x, mid.y + Math.round(lsingle * 1.5f * mSymbolAnimationPercentage));
                Point dot = new Point(centerx, mid.y + Math.round(lsingle * 3));

                Path pp = new Path();
                pp.moveTo(mid.x, mid.y);
                pp.lineTo(edge1.x, edge1.y);

                pp.moveTo(mid.x, mid.y);
                pp.lineTo(edge2.x, edge2.y);

                pp.moveTo(dot.x, dot.y);
                pp.lineTo(dot.x, dot.y + Math.round((lsingle * mSymbolAnimationPercentage) / 2f));

                canvas.drawPath(pp, mSymbolPaint);

            } else if (mSymbolType == SymbolType.PLUS) {
                // Like X, but the four strokes run along the axes.
                lsingle = usableWidth / 2f;
                int delta = Math.round(lsingle * mSymbolAnimationPercentage);
                Point mid = new Point(centerx, centery);

                Point edge1 = new Point(mid.x, mid.y - delta);
                Point edge2 = new Point(mid.x + delta, mid.y);
                Point edge3 = new Point(mid.x, mid.y + delta);
                Point edge4 = new Point(mid.x - delta, mid.y);

                Path pp = new Path();

                for (Point p3 : new Point[]{edge1, edge2, edge3, edge4}) {
                    pp.moveTo(mid.x, mid.y);
                    pp.lineTo(p3.x, p3.y);
                }

                canvas.drawPath(pp, mSymbolPaint);
            } else if (mSymbolType == SymbolType.SMILE) {
                // Draws the lower half-circle (0 to 180 degrees clockwise) with useCenter true, so
                // the stroke also closes it along the diameter. Eyes are stroke-width-radius
                // circles at (±delta, -delta) from the centre.
                lsingle = usableWidth / 2f;
                int delta = Math.round(lsingle * mSymbolAnimationPercentage);
                Point mid = new Point(centerx, centery);


                RectF rectF = new RectF(centerx - delta, centery - delta, centerx + delta, centery + delta);
                canvas.drawArc(rectF, 0, 180, true, mSymbolPaint);

                Path pp1 = new Path();
                Path pp2 = new Path();

                Point edge1 = new Point(mid.x - delta, mid.y - delta);
                pp1.addCircle(edge1.x, edge1.y, mSymbolStrokeWidth, Path.Direction.CCW);
                Point edge2 = new Point(mid.x + delta, mid.y - delta);
                pp2.addCircle(edge2.x, edge2.y, mSymbolStrokeWidth, Path.Direction.CCW);


                canvas.drawPath(pp1, mSymbolPaint);
                canvas.drawPath(pp2, mSymbolPaint);

            }

            // Undoes the symbol rotation.
            canvas.restore();
        }

    }

    public void cancelAllAnimations() {
        cancelLoadingAnimation();
        cancelSymbolAnimation();
    }


    /**
     * True only while the loading AnimatorSet is running.
     */
    public boolean isLoadingAnimationRunning() {
        return mLoadingAnimator != null && mLoadingAnimator.isRunning();
    }

    /**
     * Cancels any earlier run first, which also resets angles and entering progress. It then plays
     * three animators together: entering (450 ms, once), start angle (3000 ms, endless) and sweep
     * (1500 ms, endless). The set runs until cancelLoadingAnimation is called.
     */
    public void startLoadingAnimation() {
        cancelLoadingAnimation();
        mFinishLoading = false;

        // short fade out ball enlarge
        ValueAnimator enteringLoadingMode = ValueAnimator.ofFloat(0, 1).setDuration(450);
        // Overshoot lets the percentage pass 1 before settling, so the image briefly shrinks past
        // 80%.
        enteringLoadingMode.setInterpolator(new OvershootInterpolator(1));

        //long decelerating start line
        ValueAnimator startAnimator = ValueAnimator.ofFloat(-90f, 270f).setDuration(3000);
        startAnimator.setRepeatMode(ValueAnimator.RESTART);
        startAnimator.setRepeatCount(ValueAnimator.INFINITE);
        startAnimator.setInterpolator(new DecelerateInterpolator(0.5f));

        // short end line
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 360f).setDuration(1500);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);

        enteringLoadingMode.addUpdateListener(valueAnimator -> {
            Float percent = (Float) valueAnimator.getAnimatedValue();
            setEnteringLoadingAnimationPercentage(percent);
        });
        enteringLoadingMode.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // done with fading out the ball
                setEnteringLoadingAnimationPercentage(1);
            }
        });

        startAnimator.addUpdateListener(valueAnimator -> {
            Float angle = (Float) valueAnimator.getAnimatedValue();
            setLoadingStartAngle(angle);
        });

        sweepAnimator.addUpdateListener(valueAnimator -> {
            Float angle = (Float) valueAnimator.getAnimatedValue();
            setLoadingSweepAngle(angle);
        });

        // The counter is new for each startLoadingAnimation call. On odd sweep repeats the two
        // loading paints swap colours, and on even ones updatePaints restores them. Because the
        // sweep restarts at 0, the ring that just filled becomes the backdrop the next arc grows
        // over.
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            int counter = 0;

            @Override
            public void onAnimationRepeat(Animator animator) {
                counter++;
                if (counter % 2 == 0) {
                    updatePaints();
                } else {
                    if (mLoadingBackgroundPaint != null)
                        mLoadingBackgroundPaint.setColor(mLoadingColor);
                    if (mLoadingForgroundPaint != null)
                        mLoadingForgroundPaint.setColor(mLoadingBackgroundColor);
                }
            }

            // Cancel and end both restore the unswapped colours, so the next run starts from the
            // configured colours.
            @Override
            public void onAnimationCancel(Animator animator) {
                // reset paints
                updatePaints();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // reset paints
                updatePaints();
            }
        });

        // Stored before start so cancelLoadingAnimation can reach it.
        AnimatorSet as = new AnimatorSet();
        as.playTogether(startAnimator, sweepAnimator, enteringLoadingMode);
        mLoadingAnimator = as;

        mLoadingAnimator.start();
    }

    /**
     * Cancelling fires the sweep listener's onAnimationCancel, which restores the paints. The
     * reset keeps colours but zeroes the entering percentage, which hides the rings.
     */
    public void cancelLoadingAnimation() {
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
            mLoadingAnimator = null;
        }
        resetLoadingAnimationValues(false);
        invalidate();
    }

    public boolean isSymbolAnimationRunning() {
        return mSymbolAnimator != null && mSymbolAnimator.isRunning();
    }

    /**
     * Cancelling first matters: a running hide animator clears mSymbolType in its
     * onAnimationCancel, so the new type must be assigned after the cancel.
     */
    public void startSymbolAnimation(SymbolType symbolType, int duration, int symbolColor, int symbolBackgroundColor) {
        if (mSymbolAnimator != null) {
            mSymbolAnimator.cancel();
        }
        mSymbolType = symbolType;
        mSymbolColor = symbolColor;
        mSymbolBackgroundColor = symbolBackgroundColor;
        updatePaints();
        mSymbolHiding = false;

        // Progress goes 0 to 1 over duration ms with overshoot, so the symbol briefly draws larger
        // than its final size. Progress stays at 1 afterwards, leaving the symbol shown.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        valueAnimator.setInterpolator(new OvershootInterpolator(1));

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            Float animationPercentage = (Float) valueAnimator1.getAnimatedValue();
            setSymbolAnimationPercentage(animationPercentage);
        });
        mSymbolAnimator = valueAnimator;
        mSymbolAnimator.start();
    }

    /**
     * Always runs progress from 1 down to 0, whatever value a show animation reached; once the
     * overshoot dips below 0, onDraw stops drawing the symbol.
     */
    public void startHideSymbolAnimation(int duration) {
        mSymbolHiding = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0).setDuration(duration);
        valueAnimator.setInterpolator(new OvershootInterpolator(1));

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            Float animationPercentage = (Float) valueAnimator1.getAnimatedValue();
            setSymbolAnimationPercentage(animationPercentage);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                clearSymbolAnimator();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                clearSymbolAnimator();
            }

            // On end or cancel this clears the type and progress, so isSymbolShowing turns false;
            // mSymbolHiding stays true until the next show.
            private void clearSymbolAnimator() {
                // reset
                mSymbolAnimator = null;
                mSymbolType = null;
                mSymbolAnimationPercentage = 0;
            }
        });

        mSymbolAnimator = valueAnimator;
        mSymbolAnimator.start();
    }

    /**
     * Stays true during a hide until progress reaches 0 or less.
     */
    public boolean isSymbolShowing() {
        return mSymbolType != null && mSymbolAnimationPercentage > 0;
    }

    public boolean isSymbolHiding() {
        return mSymbolHiding;
    }

    public CircleImageViewLoader.SymbolType getShowingSymbolType() {
        return mSymbolType;
    }

    /**
     * Removes the symbol at once with no animation; because the type is null, later updates from a
     * running animator draw nothing.
     */
    public void hideSymbol() {
        mSymbolType = null;
        mSymbolAnimationPercentage = 0;
        invalidate();
    }


    /**
     * The type is kept, but progress 0 stops drawing; colours, stroke width and the hiding flag
     * also reset.
     */
    public void cancelSymbolAnimation() {
        if (mSymbolAnimator != null) {
            mSymbolAnimator.cancel();
            mSymbolAnimator = null;
        }
        resetSymbolAnimationValues();
        invalidate();
    }


    /**
     * Cancels any pending Picasso request for this view first, so an earlier load cannot land on a
     * reused row.
     */
    public void setImageForRowHelper(String imglink, int placeholderId, boolean isCategory, int backgroundColor) {
        Context context = getContext();
        if (context != null) {
            Picasso.with(context).cancelRequest(this);

            int resizeWidth = context.getResources().getDimensionPixelSize(R.dimen.row_image_size);
            if (isCategory) {
                // Category images load smaller by the padding dimension.
                resizeWidth -= context.getResources().getDimensionPixelSize(R.dimen.icon_avatar_padding);
            }

            if (isCategory) {
                setCircleBgColor(backgroundColor);
                // Category rows tint the icon with colour -1 via SRC_ATOP and fit it inside; photo
                // rows crop to fill and get a 2 px outline.
                setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                setCircleBgColor(-1);
                setColorFilter(null);
                setScaleType(ImageView.ScaleType.CENTER_CROP);
                setCircleBorderColor(ContextCompat.getColor(context, R.color.circle_image_outline));
                setCircleBorderWidth(2);
            }

            // load the photo
            if (!TextUtils.isEmpty(imglink)) {
                // resize(0, h) sets only the height, and Picasso keeps the aspect ratio; the
                // placeholder shows until the URL loads.
                Picasso.with(context).load(imglink).placeholder(placeholderId).resize(0, resizeWidth).into(CircleImageViewLoader.this);
            } else {
                // A null or empty link loads the placeholder resource itself.
                Picasso.with(context).load(placeholderId).resize(0, resizeWidth).into(CircleImageViewLoader.this);
            }
        }
    }

}
