/*
 * Binds the five views of a notification row into its holder: the outer row container, the
 * notification icon, the button bar and its two BrandingButtons. Unbind nulls all of them.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;

public class RowNotificationViewHolder$$ViewBinder<T extends RowNotificationViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_view, "field 'mOuterContainer'");
    target.mOuterContainer = finder.castView(view, R.id.row_view, "field 'mOuterContainer'");
    // The icon uses the app's notification_icon id, unlike the other row holders here, which use
    // the platform icon id.
    view = finder.findRequiredView(source, R.id.notification_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.notification_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
    // The ids run against the field order: btn2 becomes mBackButton and btn1 becomes mNextButton.
    // Swapping either id in the layout swaps which button the holder treats as back and which as
    // next.
    view = finder.findRequiredView(source, R.id.btn2, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.btn2, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.btn1, "field 'mNextButton'");
  }

  @Override public void unbind(T target) {
    target.mOuterContainer = null;
    target.mIcon = null;
    target.mButtonBar = null;
    target.mBackButton = null;
    target.mNextButton = null;
  }
}
