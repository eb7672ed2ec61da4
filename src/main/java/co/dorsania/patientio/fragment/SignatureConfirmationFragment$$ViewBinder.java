/*
 * Binds the signature screen's views from a source to the fragment's fields by resource id, and
 * clears those fields again. Each lookup uses findRequiredView, which fails with the quoted field
 * description when the id is missing. Each lookup except mClearBtn and mLoadingView also goes
 * through castView to the field's declared type; those two stay plain View. bind has to run before
 * the fragment reads any of these fields, and unbind drops every reference it set.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.widget.FingerPaintView;

public class SignatureConfirmationFragment$$ViewBinder<T extends SignatureConfirmationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Reuses one local view variable for each lookup; the order of the lookups has no effect because
   * each field is independent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.finger_paint_view, "field 'mFingerPaintView'");
    target.mFingerPaintView = finder.<FingerPaintView>castView(view, R.id.finger_paint_view, "field 'mFingerPaintView'");
    view = finder.findRequiredView(source, R.id.imageview_lastvalue, "field 'mLastValueImageView'");
    target.mLastValueImageView = finder.<ImageView>castView(view, R.id.imageview_lastvalue, "field 'mLastValueImageView'");
    view = finder.findRequiredView(source, R.id.current_value_iv, "field 'mCurrentValueImageView'");
    target.mCurrentValueImageView = finder.<ImageView>castView(view, R.id.current_value_iv, "field 'mCurrentValueImageView'");
    view = finder.findRequiredView(source, R.id.clear_signature_btn, "field 'mClearBtn'");
    // The clear button is held as a plain View, so no cast is needed.
    target.mClearBtn = view;
    view = finder.findRequiredView(source, R.id.signature_hint, "field 'mSignatureHintTv'");
    target.mSignatureHintTv = finder.<TextView>castView(view, R.id.signature_hint, "field 'mSignatureHintTv'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.signature_heading, "field 'mSignatureHeading'");
    target.mSignatureHeading = finder.<TextView>castView(view, R.id.signature_heading, "field 'mSignatureHeading'");
    view = finder.findRequiredView(source, R.id.signature_message, "field 'mSignatureMessage'");
    target.mSignatureMessage = finder.<TextView>castView(view, R.id.signature_message, "field 'mSignatureMessage'");
    // The generic btn2 and btn1 ids are the back and done buttons of the shared button bar.
    view = finder.findRequiredView(source, R.id.btn2, "field 'mBackButton'");
    target.mBackButton = finder.<BrandingButton>castView(view, R.id.btn2, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mDoneBtn'");
    target.mDoneBtn = finder.<BrandingButton>castView(view, R.id.btn1, "field 'mDoneBtn'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.<ViewGroup>castView(view, R.id.button_bar, "field 'mButtonBar'");
  }

  /**
   * Nulls the same eleven fields that bind set, so the fragment holds no views after unbind.
   */
  @Override public void unbind(T target) {
    target.mFingerPaintView = null;
    target.mLastValueImageView = null;
    target.mCurrentValueImageView = null;
    target.mClearBtn = null;
    target.mSignatureHintTv = null;
    target.mLoadingView = null;
    target.mSignatureHeading = null;
    target.mSignatureMessage = null;
    target.mBackButton = null;
    target.mDoneBtn = null;
    target.mButtonBar = null;
  }
}
