/*
 * Shows a count badge beside the tab label found in the parent as a TextView with id text1,
 * choosing the count stream by comparing that label to localized string resources. On attach it
 * watches the sibling's text and subscribes to a branding colour stream for the selected patient.
 * On detach it drops both subscriptions and removes the watcher. Each label change replaces the
 * count subscription, so only one is active at a time.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.util.TextWatcherShort;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class BadgeViewForPatientTab extends BadgeView {

    /**
     * Kept after attach so that detach removes the watcher from the same TextView it was added to.
     */
    private TextView mTextViewSibling;
    /**
     * Package-private and replaced on every label change.
     */
    Subscription mBadgeSub;

    private Subscription mBrandingSub;

    public BadgeViewForPatientTab(Context context) {
        super(context);
    }

    public BadgeViewForPatientTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeViewForPatientTab(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public BadgeViewForPatientTab(Context context, AttributeSet attrs,
                                  int defStyle, int defStyleLayout) {
        super(context, attrs, defStyle, defStyleLayout);
    }

    /**
     * Cancels the previous count subscription before opening a new one, so a stale label cannot
     * overwrite the badge. A count of 3 shows "3" and makes the view visible, while 0 or less
     * resets it to 0 and hides it. Completion hides the view, and an unrecognized label yields an
     * empty stream that completes at once. Errors are only logged and leave visibility unchanged.
     */
    private TextWatcherShort mTextWatcherShort = new TextWatcherShort() {
        @Override
        public void onTextUpdate(String label) {
            cancelBadgeSub();
            mBadgeSub = getBadgeCountObservableForString(getContext(), label)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                                if (integer <= 0) {
                                    setBadgeCount(0);
                                    setVisibility(GONE);
                                } else {
                                    setBadgeCount(integer);
                                    setVisibility(VISIBLE);
                                }
                            },
                            throwable -> Timber.e(throwable, "getBadgeCountObservableForString.onError()"),
                            () -> setVisibility(GONE));
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //noinspection ConstantConditions
        ViewParent viewParent = getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            mTextViewSibling = (TextView) ((ViewGroup) viewParent).findViewById(android.R.id.text1);

            if (mTextViewSibling != null) {
                mTextViewSibling.addTextChangedListener(mTextWatcherShort);

                // A text watcher reports only later changes, so a label set before attach is
                // pushed through once by hand.
                if (!TextUtils.isEmpty(mTextViewSibling.getText())) {
                    mTextWatcherShort.onTextUpdate(mTextViewSibling.getText().toString());
                }
            }
        }

        // bind display colours to the primary branding
        cancelBrandingSub();
        // Each selected patient id opens that patient's branding stream, and flatMap merges what
        // they emit. Branding errors are ignored by the empty handler.
        mBrandingSub = Core.data().getSelectedPatientId().valueStream()
                .flatMap(selectedPatientId ->
                                Core.data().getUserBranding(selectedPatientId).valueStream()
                ).subscribe(branding -> {
                            if (branding != null && branding.hasColor("PRIMARY")) {
                                int primaryColor = branding.getColor("PRIMARY");
                                // A white primary colour is skipped because white text on a white
                                // background would be unreadable.
                                if (primaryColor != Color.WHITE) {
                                    setBackgroundColor(primaryColor);
                                    setTextColor(Color.WHITE);
                                }
                            }
                        },
                        throwable -> {
                        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both subscriptions end here so that neither stream keeps updating a detached view.
        cancelBadgeSub();
        cancelBrandingSub();

        if (mTextViewSibling != null) {
            mTextViewSibling.removeTextChangedListener(mTextWatcherShort);
        }
    }

    /**
     * The guard lets this run before any subscription exists or after one has already ended.
     */
    final void cancelBadgeSub() {
        if (mBadgeSub != null && !mBadgeSub.isUnsubscribed()) {
            mBadgeSub.unsubscribe();
        }
    }

    private void cancelBrandingSub() {
        if (mBrandingSub != null && !mBrandingSub.isUnsubscribed()) {
            mBrandingSub.unsubscribe();
        }
    }

    /**
     * The Inbox count does not depend on the patient. Tasks and Care Center use switchMap, so a
     * new selected patient replaces the previous patient's count stream. A null context, an empty
     * label or any other label returns an empty observable.
     */
    static Observable<Integer> getBadgeCountObservableForString(Context context, String label) {
        if(context != null && !TextUtils.isEmpty(label)) {
            if (label.equals(context.getString(R.string.S_Inbox))) {
                return Core.data().getInboxCountForPrivate();

            } else if (label.equals(context.getString(R.string.S_Tasks))) {
                return Core.data().getSelectedPatientId().valueStream()
                        .switchMap(patientId -> Core.data().getTaskCountForPatientId(patientId));

            } else if (label.equals(context.getString(R.string.S_Care_Center))) {
                return Core.data().getSelectedPatientId().valueStream()
                        .switchMap(patientId -> Core.data().getAppointmentBadgeCountForPatient(patientId));
            }
        }

        return Observable.empty();
    }

}
