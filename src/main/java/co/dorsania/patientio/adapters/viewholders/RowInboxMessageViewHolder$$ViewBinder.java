/*
 * Binds the eleven views of an inbox message row into its holder. They are the card, the text
 * container, the icon, the sender and read-receipt texts, and the media container with its image,
 * progress bar, info wrapper, title and URL texts. Unbind nulls every one of them so the holder no
 * longer keeps the row's views.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowInboxMessageViewHolder$$ViewBinder<T extends RowInboxMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. A layout used with this holder must contain all eleven ids, for both
   * the text part and the media part. Otherwise binding throws at the first missing field, and the
   * fields after it are never set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.card_view, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.text_container, "field 'mTextContainerView'");
    target.mTextContainerView = finder.castView(view, R.id.text_container, "field 'mTextContainerView'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mIcon'");
    // The icon uses the platform icon id rather than an app id, so the layout must declare it as
    // @android:id/icon.
    target.mIcon = finder.castView(view, android.R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.sender_info_text, "field 'mSenderInfoTv'");
    target.mSenderInfoTv = finder.castView(view, R.id.sender_info_text, "field 'mSenderInfoTv'");
    view = finder.findRequiredView(source, R.id.read_receipt_text, "field 'mReadReceiptTv'");
    target.mReadReceiptTv = finder.castView(view, R.id.read_receipt_text, "field 'mReadReceiptTv'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'mMediaContainerView'");
    target.mMediaContainerView = finder.castView(view, R.id.media_container, "field 'mMediaContainerView'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image_view, "field 'mImageView'");
    // The progress bar is cast to BrandingProgressBar, so a plain ProgressBar under this id makes
    // the cast throw an exception naming mProgressBar.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.media_info_wrap, "field 'mMediaInfoWrapper'");
    target.mMediaInfoWrapper = finder.castView(view, R.id.media_info_wrap, "field 'mMediaInfoWrapper'");
    view = finder.findRequiredView(source, R.id.media_title, "field 'mMediaTitleTv'");
    target.mMediaTitleTv = finder.castView(view, R.id.media_title, "field 'mMediaTitleTv'");
    view = finder.findRequiredView(source, R.id.media_url, "field 'mMediaURLTv'");
    target.mMediaURLTv = finder.castView(view, R.id.media_url, "field 'mMediaURLTv'");
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mTextContainerView = null;
    target.mIcon = null;
    target.mSenderInfoTv = null;
    target.mReadReceiptTv = null;
    target.mMediaContainerView = null;
    target.mImageView = null;
    target.mProgressBar = null;
    target.mMediaInfoWrapper = null;
    target.mMediaTitleTv = null;
    target.mMediaURLTv = null;
  }
}
