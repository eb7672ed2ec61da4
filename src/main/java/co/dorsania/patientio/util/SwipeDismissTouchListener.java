/*
 * Touch listener for one view that tracks a sideways drag from the down event, moving and fading
 * the view as it goes. On release it either animates the view off to the side and calls onDismiss,
 * or animates it back. Tracking starts only if canDismiss allows it at the down event. From then
 * on, a non-null velocity tracker is what marks a gesture as tracked, and reset clears both it and
 * the swiping flag after a release or cancel.
 */
package co.dorsania.patientio.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row be swiped away sideways. A swipe past half the row's width, or a fast fling, slides
 * it out and reports the dismissal with the token; anything less slides it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private static final long ANIMATION_TIME_MS = 200;

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, so only a quick flick
        // dismisses without crossing half the width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returning false leaves the down event to the view's own handling, such as
                // clicks, until a swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                // Once the drag passes the touch slop in either direction, swiping stays on for
                // the rest of the gesture. The parent is asked not to intercept, so a scrolling
                // list cannot take the events away.
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: on a 400-pixel row a 100-pixel drag
                    // gives 0.75, and at the full width or beyond it stays at 0.
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mView.getWidth()));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                // With 1000, the velocity is in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                // A fling counts only in the direction of the drag, so dragging 50 px right and
                // then flicking left slides back. The half is integer division, so a width of 401
                // gives 200.
                boolean dismiss = mSwiping && (Math.abs(deltaX) > mView.getWidth() / 2
                        || (Math.abs(velocityX) >= mMinFlingVelocity && Math.signum(velocityX) == Math.signum(deltaX)));
                if (dismiss) {
                    mView.animate().translationX(Math.signum(deltaX) * mView.getWidth()).alpha(0).setDuration(ANIMATION_TIME_MS)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mCallbacks.onDismiss(mView, mToken);
                                    // The view is restored only after the callback, so a reused
                                    // row shows again in place.
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1f);
                                }
                            });
                } else if (mSwiping) {
                    mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).setListener(null);
                }
                // Read before reset clears it.
                boolean consumed = mSwiping;
                reset();
                return consumed;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    // A cancelled gesture always slides back and never dismisses.
                    mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).setListener(null);
                    reset();
                }
                return false;
            default:
                return false;
        }
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSwiping = false;
    }
}
