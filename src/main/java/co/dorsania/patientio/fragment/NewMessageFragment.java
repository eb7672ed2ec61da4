/*
 * Shows one incoming message in a borderless, untitled dialog with the sender's picture, name,
 * relative send time and text, plus reply and dismiss buttons. createInstance packs the message
 * and both parties into the fragment arguments. onCreateView binds the views, unpacks those
 * arguments, records the message as the last seen unread notification, and fills the views. Reply
 * sends a messaging pending intent built for the two parties, while close and dismiss only close
 * the dialog. onCreateDialog removes the title and background, so the inflated layout supplies the
 * whole visible frame.
 */
package co.dorsania.patientio.fragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.notifications.NotificationManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import com.squareup.picasso.Picasso;

import org.ocpsoft.prettytime.PrettyTime;

public class NewMessageFragment extends DialogFragment {

  /**
   * Argument keys are shared by createInstance, which writes them, and onCreateView, which reads
   * them back.
   */
  private static final String ARG_MESSAGE = "ARG_MESSAGE";
  private static final String ARG_OTHER_MESSAGING_PARTY = "ARG_OTHER_MESSAGING_PARTY";
  private static final String ARG_PRESENT_MESSAGING_PARTY = "ARG_PRESENT_MESSAGING_PARTY";

  /**
   * These fields are filled by ButterKnife.bind in onCreateView and are null before that call.
   */
  @Bind(R.id.sender_profile_image_view) CircleImageViewLoader mSenderImageView;
  @Bind(R.id.close_button) ImageView mCloseBtn;
  @Bind(R.id.sender_info_text) TextView mSenderNameTv;
  @Bind(R.id.last_sent_text) TextView mLastSentTv;
  @Bind(R.id.message_text) TextView mMessageTv;
  @Bind(R.id.button_bar) ViewGroup mButtonBar;
  @Bind(R.id.btn1) Button mReplyBtn;
  @Bind(R.id.btn2) Button mDismissBtn;

  /**
   * These fields are copied out of the arguments in onCreateView, so they are unset until the view
   * is created.
   */
  private Message mMessage;
  private MessagingParty mOtherMessagingParty;
  private MessagingParty mPresentMessagingParty;

  /**
   * Storing the values as arguments rather than fields lets a fragment recreated by the system
   * rebuild the same dialog from its Bundle.
   */
  public static NewMessageFragment createInstance(Message message, MessagingParty otherMessagingParty, MessagingParty presentMessagingParty) {
    NewMessageFragment f = new NewMessageFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_MESSAGE, message);
    args.putParcelable(ARG_OTHER_MESSAGING_PARTY, otherMessagingParty);
    args.putParcelable(ARG_PRESENT_MESSAGING_PARTY, presentMessagingParty);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_new_message, container, false);
    // Binding has to happen before any of the view fields below are used, or they are still null.
    ButterKnife.bind(this, view);

    mMessage = getArguments().getParcelable(ARG_MESSAGE);
    mOtherMessagingParty = getArguments().getParcelable(ARG_OTHER_MESSAGING_PARTY);
    mPresentMessagingParty = getArguments().getParcelable(ARG_PRESENT_MESSAGING_PARTY);

    // The message must be present in the arguments, since its id is read here without a check.
    Core.settings().setLastSeenUnreadNotificationMessageId(mMessage.getMessageId());

    // The picture is chosen in order: the party's photo when it has a non-empty best thumbnail URL
    // (the photo's URL is what gets loaded), then a branded house icon for organizations, then the
    // default profile photo.
    if (mOtherMessagingParty != null && mOtherMessagingParty.getPhoto() != null && !TextUtils.isEmpty(mOtherMessagingParty.getPhoto().getBestThumbnailURL())) {
      Picasso.with(getActivity()).load(mOtherMessagingParty.getPhoto().getURL()).into(mSenderImageView);
    } else if (mOtherMessagingParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION){
      // get() is called on the stored branding directly, so this branch relies on a branding
      // having already been saved in settings.
      Branding branding = Core.settings().getLastSeenBranding().get();
      mSenderImageView.setCircleBgColor(branding.getColor("PRIMARY"));
      // SRC_ATOP paints only the icon's opaque pixels white, leaving its transparent areas showing
      // the primary-colour circle.
      mSenderImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
      mSenderImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      Picasso.with(getActivity()).load(R.drawable.ico_house).into(mSenderImageView);
    } else {
      // A width of 0 tells Picasso to scale the image to 100 pixels high and keep its aspect
      // ratio.
      Picasso.with(getActivity()).load(R.drawable.default_profile_photo).resize(0, 100).into(mSenderImageView);
    }
    mButtonBar.setVisibility(View.VISIBLE);
    mSenderNameTv.setText(mOtherMessagingParty.getDisplayName());
    mMessageTv.setText(mMessage.getMessage());

    // PrettyTime formats the send time relative to now, giving text such as "5 minutes ago".
    PrettyTime pt1 = new PrettyTime();
    mLastSentTv.setText(pt1.format(mMessage.getSentTime().toDate()));

    mCloseBtn.setOnClickListener(view1 -> dismiss());
    mDismissBtn.setText(R.string.S_Dismiss);
    mDismissBtn.setOnClickListener(view1 -> dismiss());
    mReplyBtn.setText(R.string.S_Reply);
    mReplyBtn.setOnClickListener(view1 -> {
      // Builds the messaging pending intent for the two parties and fires it at once. The dialog
      // itself is not dismissed by this handler.
      PendingIntent replyIntent = NotificationManager.buildMessagingPendingIntent(getActivity(), mOtherMessagingParty, mPresentMessagingParty, true, -1);
      try {
        replyIntent.send();
      } catch (PendingIntent.CanceledException e) {
        e.printStackTrace();
      }
    });
    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // requestFeature has to be called before the window gets its content, which happens later when
    // the fragment attaches its view, so it belongs here.
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background means only the layout's own shapes are drawn around the
    // content.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    return dialog;
  }
}
