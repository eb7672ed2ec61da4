/*
 * Lets the user draw a signature for a task, or shows the one already stored, and gives it to the
 * base class as a base64 string. The task's value is either an inline PNG data URI, kept as-is, or
 * a URL, which updateViewState downloads on an IO thread with Picasso and re-encodes to base64.
 * Three string fields hold the current source (URL to fetch, task base64, base64 of the last
 * drawing). updateViewState shows views for the first of these that is set, in that order.
 * Clearing, new strokes and download results all change those fields, cancel any pending download
 * and call notifyDataChanged.
 */
package co.dorsania.patientio.fragment.task;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.EncodingUtils;
import co.dorsania.patientio.widget.FingerPaintView;

import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class TaskEditSignatureFragment extends TaskEditDataFragment implements FingerPaintView.IFingerPaintViewListener {
    /**
     * Bundle keys for the three string fields, so they survive recreation of the fragment.
     */
    private static final String STATE_DATA = "STATE_DATA";
    private static final String STATE_TASK_DATA_URL = "STATE_TASK_DATA_URL";
    private static final String STATE_TASK_DATA_BASE64 = "STATE_TASK_DATA_BASE64";

    private FingerPaintView mFingerPaintView;
    private TextView mSignatureHintTv;
    private ImageView mLastValueImageView;
    private View mClearBtn;
    private View mLoadingView;
    private ImageView mCurrentValueImageView;
    private Task mTask;
    /**
     * Cached base64 of the rendered drawing. Null means getData must render it again; every new
     * stroke resets it to null.
     */
    private String mLastDataBase64;

    /**
     * After setup, at most one of the URL and the task base64 is non-null; each branch that sets
     * one clears the other.
     */
    private String mTaskDataUrl;
    private String mTaskDataBase64;

    /**
     * Download started by updateViewState. It is cancelled before a new one starts, on clear, on
     * new strokes and in onPause.
     */
    private Subscription mImageDownloadSubscription;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_task_details_esignature, container, true);

        mFingerPaintView = (FingerPaintView) view.findViewById(R.id.finger_paint_view);
        mFingerPaintView.setListener(this);

        mLastValueImageView = (ImageView) view.findViewById(R.id.imageview_lastvalue);

        mSignatureHintTv = (TextView) view.findViewById(R.id.signature_hint);

        mClearBtn = view.findViewById(R.id.clear_signature_btn);

        mLoadingView = view.findViewById(R.id.loading_view);

        mCurrentValueImageView = (ImageView) view.findViewById(R.id.current_value_iv);

        mTask = task;

        // Requests landscape for the whole host activity each time this view is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The token is added with '&', so the URL is joined as if it already has a query string.
        // The token stays empty when there is no session or its access token is empty.
        String token = "";
        if (Core.settings().getSessionToken().isPresent() && !TextUtils.isEmpty(Core.settings().getSessionToken().get().getAccessToken())) {
            token = "&access_token=" + Core.settings().getSessionToken().get().getAccessToken();
        }

        // Restored state takes precedence: when a bundle exists, the task's own data is not read
        // at all.
        if (savedInstance != null) {
            if (savedInstance.containsKey(STATE_DATA)) {
                mLastDataBase64 = savedInstance.getString(STATE_DATA);
            }
            if (savedInstance.containsKey(STATE_TASK_DATA_URL)) {
                mTaskDataUrl = savedInstance.getString(STATE_TASK_DATA_URL) + token;
            }
            if (savedInstance.containsKey(STATE_TASK_DATA_BASE64)) {
                mTaskDataBase64 = savedInstance.getString(STATE_TASK_DATA_BASE64);
            }
        } else if (mTask != null && !TextUtils.isEmpty(mTask.getData())) {

            // The prefix check ignores case, so "DATA:IMAGE/PNG;BASE64,..." also counts as inline
            // data. Any other non-empty value is treated as a URL.
            if (mTask.getData().toLowerCase().startsWith("data:image/png;base64,".toLowerCase())) {
                mTaskDataBase64 = mTask.getData();
                mTaskDataUrl = null;
            } else {
                mTaskDataUrl = mTask.getData() + token;
                mTaskDataBase64 = null;
            }
        }

        // Clearing drops all three sources and the task's data, and cancels any download. The
        // final updateViewState then falls to its empty branch, showing the hint and hiding this
        // button.
        mClearBtn.setOnClickListener((clearBtn) -> {
            mFingerPaintView.clear();
            mFingerPaintView.setVisibility(View.VISIBLE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setImageDrawable(null);

            if (mTask != null) {
                mTask.setData(null);
            }

            mLastDataBase64 = null;
            mTaskDataUrl = null;
            mTaskDataBase64 = null;

            if (mImageDownloadSubscription != null && !mImageDownloadSubscription.isUnsubscribed()) {
                mImageDownloadSubscription.unsubscribe();
            }

            notifyDataChanged();

            updateViewState();
        });
    }

    @Override
    public boolean hasValidData() {
        // A URL still downloading does not count as valid data; only strokes or one of the two
        // base64 values do.
        return mFingerPaintView.hasData() || !TextUtils.isEmpty(mLastDataBase64) || !TextUtils.isEmpty(mTaskDataBase64);
    }

    @Override
    public String getData() {
        // The task's base64 wins over any drawing. The rendered drawing is cached, so repeated
        // calls don't render again until a stroke clears the cache.
        if (!TextUtils.isEmpty(mTaskDataBase64)) {
            return mTaskDataBase64;
        } else if (TextUtils.isEmpty(mLastDataBase64)) {
            mLastDataBase64 = generateData();
        }

        return mLastDataBase64;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getData may render the drawing here. When the task base64 is set, STATE_DATA and
        // STATE_TASK_DATA_BASE64 end up holding the same string.
        String data = getData();
        if (!TextUtils.isEmpty(data)) {
            outState.putString(STATE_DATA, data);
        }

        if (!TextUtils.isEmpty(mTaskDataUrl)) {
            outState.putString(STATE_TASK_DATA_URL, mTaskDataUrl);
        }

        if (!TextUtils.isEmpty(mTaskDataBase64)) {
            outState.putString(STATE_TASK_DATA_BASE64, mTaskDataBase64);
        }
    }

    /**
     * Priority is download URL, then task base64, then last drawing, then an empty pad.
     */
    final void updateViewState() {
        // Cancelling first keeps only one download alive, so a stale result can't overwrite fields
        // set later.
        if (mImageDownloadSubscription != null && !mImageDownloadSubscription.isUnsubscribed()) {
            mImageDownloadSubscription.unsubscribe();
        }

        if (!TextUtils.isEmpty(mTaskDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);

            mFingerPaintView.setVisibility(View.GONE);
            mSignatureHintTv.setVisibility(View.GONE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setVisibility(View.GONE);
            mCurrentValueImageView.setImageDrawable(null);

            mClearBtn.setVisibility(View.VISIBLE);

            Observable<String> base64ServerImageObservable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        // getActivity returns null once the fragment is detached. The error path
                        // then clears the URL and shows the next available state.
                        Context context = getActivity();
                        if (context == null) {
                            subscriber.onError(new Throwable("context is null"));
                        } else {
                            Bitmap bitmap = Picasso.with(context).load(mTaskDataUrl).get();
                            String base64EncodedServerImage = EncodingUtils.base64Encode(bitmap);
                            subscriber.onNext(base64EncodedServerImage);
                            subscriber.onCompleted();
                        }
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                }
            });
            // The blocking Picasso get runs on the IO scheduler, and the results come back on the
            // main thread to touch views. onNext stores the base64 and clears the URL, so the
            // updateViewState called by onCompleted takes the base64 branch. On error the URL is
            // also cleared, so the recursive call does not start the download again.
            mImageDownloadSubscription = base64ServerImageObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((String base64EncodedServerImage) -> {
                        mTaskDataBase64 = base64EncodedServerImage;
                        mTaskDataUrl = null;
                        notifyDataChanged();
                    }, (Throwable throwable) -> {
                        mTaskDataUrl = null;
                        Timber.e(throwable, "Failure to fetch bmap");
                        updateViewState();
                    }, () -> {
                        updateViewState();
                    });
        } else if (!TextUtils.isEmpty(mTaskDataBase64)) {
            mLoadingView.setVisibility(View.GONE);

            mFingerPaintView.setVisibility(View.GONE);
            mSignatureHintTv.setVisibility(View.GONE);
            mLastValueImageView.setVisibility(View.VISIBLE);
            // The stored signature is shown read-only with the pad hidden; the user must clear it
            // to sign again.
            mLastValueImageView.setImageBitmap(EncodingUtils.decodeBase64(mTaskDataBase64));
            mCurrentValueImageView.setVisibility(View.GONE);
            mCurrentValueImageView.setImageDrawable(null);

            mClearBtn.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mLastDataBase64)) {
            mLoadingView.setVisibility(View.GONE);
            mFingerPaintView.setVisibility(View.VISIBLE);
            mSignatureHintTv.setVisibility(View.GONE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setVisibility(View.VISIBLE);
            mCurrentValueImageView.setImageBitmap(EncodingUtils.decodeBase64(mLastDataBase64));

            mClearBtn.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mFingerPaintView.setVisibility(View.VISIBLE);
            mSignatureHintTv.setVisibility(View.VISIBLE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setVisibility(View.GONE);
            mCurrentValueImageView.setImageDrawable(null);
            mClearBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The URL stays set after cancelling, so the updateViewState in onResume starts the
        // download again.
        if (mImageDownloadSubscription != null && !mImageDownloadSubscription.isUnsubscribed()) {
            mImageDownloadSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateViewState();
    }

    /**
     * Draws the current-value image and then the strokes onto a new ARGB bitmap of the pad's size,
     * then encodes it. This keeps a restored drawing plus new strokes in one image. getData calls
     * this only when both base64 fields are empty, so there hasValidData comes down to the pad
     * having strokes; with none, null is returned.
     */
    private String generateData() {
        String base64 = null;
        if (hasValidData()) {
            Bitmap paintBmap = mFingerPaintView.asBitmap();

            Bitmap currentValueBmap = Bitmap.createBitmap(paintBmap.getWidth(), paintBmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(currentValueBmap);
            mCurrentValueImageView.draw(canvas);
            canvas.drawBitmap(paintBmap, 0, 0, null);
            paintBmap.recycle();

            base64 = EncodingUtils.base64Encode(currentValueBmap);
            currentValueBmap.recycle();
        }

        return base64;
    }

    @Override
    public void onFingerPaintChanged(boolean hasData, boolean midEdit) {
        // Any stroke discards all loaded or cached values. The current-value image is not cleared,
        // so generateData still composites the earlier drawing underneath.
        mLastDataBase64 = null;
        mTaskDataBase64 = null;
        mTaskDataUrl = null;

        if (mImageDownloadSubscription != null && !mImageDownloadSubscription.isUnsubscribed()) {
            mImageDownloadSubscription.unsubscribe();
        }

        if (hasData) {
            mSignatureHintTv.setVisibility(View.GONE);
            // The clear button changes only when a stroke ends (midEdit false), not while the
            // finger is still moving.
            if (!midEdit) {
                mClearBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mSignatureHintTv.setVisibility(View.VISIBLE);
            if (!midEdit) {
                mClearBtn.setVisibility(View.GONE);
            }
        }

        notifyDataChanged();
    }
}
