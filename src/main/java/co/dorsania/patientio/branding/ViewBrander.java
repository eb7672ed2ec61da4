/*
 * Applies branding to a view at once and then keeps it current. brandView paints the
 * last-or-default branding immediately. Once the view is, or becomes, attached, it subscribes to a
 * branding stream chosen from the login state and the pool key, and runs applyBranding on the main
 * thread for each new value until the view detaches. applyBranding is the hook that subclasses
 * extend: they call it first and then add their own steps. Here it sets a background from one
 * color key, shaped by the corner radius and press alpha, and tints EditText views with PRIMARY.
 */
package co.dorsania.patientio.branding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.util.ColorUtils;
import co.dorsania.patientio.util.DrawableUtils;

import com.google.common.base.Optional;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * A class which brands a {@link View} from a {@link BrandingPool} and keeps the branding updated while the view is
 * attached.  This has sane defaults for changing brands for most Views.
 */
public class ViewBrander<T extends View> {

    final String mBrandingPoolKey;
    /**
     * A radius of 0 with an alpha of 1.0 selects a plain, square background with no pressed state.
     */
    private int mBackgroundCornerRadius = 0;
    private float mBackgroundPressAlpha = 1.0f;
    private String mBackgroundColorKey;

    ViewBrander(String brandingPoolKey) {
        mBrandingPoolKey = brandingPoolKey;
    }

    public void setBackgroundColor(String brandingColorKey) {
        mBackgroundColorKey = brandingColorKey;
    }

    public void setBackgroundCornerRadius(int cornerRadius) {
        mBackgroundCornerRadius = cornerRadius;
    }

    public void setBackgroundTouchAlpha(float touchAlpha) {
        mBackgroundPressAlpha = touchAlpha;
    }

    Optional<String> getBackgroundColorKey() {
        return Optional.fromNullable(mBackgroundColorKey);
    }

    /**
     * Brands the view now and subscribes to branding updates while it is attached.
     */
    @SuppressLint("NewApi")
    public void brandView(final T view) {
        // One listener is made per brandView call. Its mAttached flag makes repeated attach
        // signals harmless, since attach can be triggered by the checks below and again by the
        // window callback.
        final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            private boolean mAttached = false;
            private Subscription mBrandingSubscription;

            public void subscribeToUserBranding(String userId) {
                subscribeToBranding(Core.data().getUserBranding(userId).valueStream());
            }

            // switchMap drops the previous patient's stream whenever the selected patient id
            // changes, so only the current patient's branding is applied.
            public void subscribeToSelectedUser() {
                subscribeToBranding(Core.data().getSelectedPatientId().valueStream().switchMap(s ->
                        Core.data().getUserBranding(s).valueStream())
                );
            }

            private void subscribeToBranding(Observable<Branding> brandingObservable) {
                // Does nothing while detached. Otherwise the old subscription is cancelled first,
                // so at most one stream updates the view.
                if (mAttached) {
                    cancelBrandingSubscription();
                    // distinctUntilChanged skips a branding equal to the one just applied.
                    // observeOn moves delivery to the main thread because applyBranding touches
                    // the view. An error is only logged, and it ends the stream.
                    mBrandingSubscription = brandingObservable
                            .distinctUntilChanged()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(branding -> {
                                        applyBranding(view.getContext(), branding, view);
                                    },
                                    throwable -> Timber.e(throwable, "Failure in mBrandingSubscription")
                            );
                }
            }

            private void cancelBrandingSubscription() {
                if (mBrandingSubscription != null && !mBrandingSubscription.isUnsubscribed()) {
                    mBrandingSubscription.unsubscribe();
                }
            }

            @Override
            public void onViewAttachedToWindow(View iv) {
                if (!mAttached) {
                    // Set before subscribing, because subscribeToBranding does nothing unless
                    // mAttached is true. Below, an unknown login state counts as logged out.
                    mAttached = true;

                    // when logged in, follow the branding of the user behind the branding pool key
                    if (Core.loginstate().getLoginState().getLastValue().or(LoginStateManager.LoginState.LOGGED_OUT) == LoginStateManager.LoginState.LOGGED_IN) {
                        if (BrandingPools.BRANDING_POOL_PATIENT.equals(mBrandingPoolKey)) {
                            subscribeToSelectedUser();
                        } else if (BrandingPools.BRANDING_POOL_USER.equals(mBrandingPoolKey)) {
                            subscribeToUserBranding(Core.settings().getLoggedInUserId().orNull());
                        } else if (!BrandingPools.BRANDING_POOL_DEFAULT.equals(mBrandingPoolKey)) {
                            // Any key other than patient, user or default is taken as a user id.
                            subscribeToUserBranding(mBrandingPoolKey);
                        } else {
                            // Observable.just emits the last-or-default branding once, so the
                            // default pool, and any pool while logged out, never updates after
                            // that.
                            subscribeToBranding(rx.Observable.just(BrandingManager.getLastOrDefaultBranding()));
                        }
                    } else {
                        subscribeToBranding(rx.Observable.just(BrandingManager.getLastOrDefaultBranding()));
                    }

                }
            }

            @Override
            public void onViewDetachedFromWindow(View iv) {
                if (mAttached) {
                    cancelBrandingSubscription();
                    mAttached = false;
                }
            }
        };

        // These checks decide whether the view already counts as attached. isAttachedToWindow
        // needs API 19 and isInLayout needs API 18, hence the version checks and the NewApi
        // suppression, and a nonzero measured size counts as already laid out. If none of these
        // hold, the first layout pass runs the attach logic once.
        if (Build.VERSION.SDK_INT >= 19 && view.isAttachedToWindow()) {
            listener.onViewAttachedToWindow(view);
        } else if (Build.VERSION.SDK_INT >= 18 && view.isInLayout()) {
            listener.onViewAttachedToWindow(view);
        } else if (view.getMeasuredHeight() > 0 || view.getMeasuredWidth() > 0) {
            listener.onViewAttachedToWindow(view);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    listener.onViewAttachedToWindow(view);
                }
            });
        }

        // Later attach and detach events come through here: a detach cancels the stream, and a
        // later attach starts a new one.
        view.addOnAttachStateChangeListener(listener);

        // Paints a branding right away, before any stream emits.
        if (view.getContext() != null) {
            applyBranding(view.getContext(), BrandingManager.getLastOrDefaultBranding(), view);
        }

    }

    /**
     * Apply the branding to the view.
     */
    void applyBranding(Context context, final Branding branding, T view) {
        // Examples of the background choice: radius 0 and alpha 1.0 give a flat ColorDrawable;
        // radius 8 and alpha 0.5 give a rounded shape with a half-alpha pressed copy; radius 8 and
        // alpha 1.0 give a rounded shape with no pressed state; radius 0 and alpha 0.5 give a flat
        // pressable color. An alpha of 1.0 or more means no pressed state.
        if (!TextUtils.isEmpty(mBackgroundColorKey)) {
            int brandingColor = branding.getColor(mBackgroundColorKey);
            if (mBackgroundCornerRadius <= 0 && !(mBackgroundPressAlpha < 1.0f)) {
                view.setBackground(new ColorDrawable(brandingColor));
            } else if (mBackgroundCornerRadius > 0 && mBackgroundPressAlpha < 1.0f) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.roundedRectPadding);
                Drawable defaultRounded = DrawableUtils.buildRoundedRectColorDrawable(mBackgroundCornerRadius, padding, brandingColor);
                Drawable altRounded = DrawableUtils.buildRoundedRectColorDrawable(mBackgroundCornerRadius, padding, ColorUtils.getColorWithAlpha(brandingColor, mBackgroundPressAlpha));
                Drawable drawable = DrawableUtils.buildPressableDrawable(defaultRounded, altRounded);
                view.setBackground(drawable);
            } else if (mBackgroundCornerRadius > 0) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.roundedRectPadding);
                Drawable drawable = DrawableUtils.buildRoundedRectColorDrawable(mBackgroundCornerRadius, padding, brandingColor);
                view.setBackground(drawable);
            } else {
                Drawable drawable = DrawableUtils.buildPressableColorDrawable(brandingColor, ColorUtils.getColorWithAlpha(brandingColor, mBackgroundPressAlpha));
                view.setBackground(drawable);
            }
        }
        // EditText views always get a PRIMARY tint over their background and a half-alpha
        // selection highlight, whether or not a background key is set.
        if (view instanceof EditText) {
            view.getBackground().setColorFilter(branding.getColor("PRIMARY"), PorterDuff.Mode.SRC_ATOP);

            ((EditText) view).setHighlightColor(ColorUtils.getColorWithAlpha(branding.getColor("PRIMARY"), 0.5f));
        }
    }
}
