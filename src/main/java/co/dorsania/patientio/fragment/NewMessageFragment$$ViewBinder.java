/*
 * Binds the eight views of the new-message layout into the matching fields of a
 * NewMessageFragment, and clears those fields again. bind must run against the inflated layout
 * before the fragment reads any of these fields, and unbind drops the references once the views
 * are no longer needed.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class NewMessageFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sender_profile_image_view, "field 'mSenderImageView'");
    target.mSenderImageView = finder.castView(view, R.id.sender_profile_image_view, "field 'mSenderImageView'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'mCloseBtn'");
    target.mCloseBtn = finder.castView(view, R.id.close_button, "field 'mCloseBtn'");
    view = finder.findRequiredView(source, R.id.sender_info_text, "field 'mSenderNameTv'");
    target.mSenderNameTv = finder.castView(view, R.id.sender_info_text, "field 'mSenderNameTv'");
    view = finder.findRequiredView(source, R.id.last_sent_text, "field 'mLastSentTv'");
    target.mLastSentTv = finder.castView(view, R.id.last_sent_text, "field 'mLastSentTv'");
    view = finder.findRequiredView(source, R.id.message_text, "field 'mMessageTv'");
    target.mMessageTv = finder.castView(view, R.id.message_text, "field 'mMessageTv'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
    // The generic ids btn1 and btn2 map to reply and dismiss in that order, so swapping the ids
    // here swaps which button replies.
    view = finder.findRequiredView(source, R.id.btn1, "field 'mReplyBtn'");
    target.mReplyBtn = finder.castView(view, R.id.btn1, "field 'mReplyBtn'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'mDismissBtn'");
    target.mDismissBtn = finder.castView(view, R.id.btn2, "field 'mDismissBtn'");
  }

  @Override
  public void unbind(T target) {
    target.mSenderImageView = null;
    target.mCloseBtn = null;
    target.mSenderNameTv = null;
    target.mLastSentTv = null;
    target.mMessageTv = null;
    target.mButtonBar = null;
    target.mReplyBtn = null;
    target.mDismissBtn = null;
  }
}
