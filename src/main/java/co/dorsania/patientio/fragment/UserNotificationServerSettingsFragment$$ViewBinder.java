/*
 * Copies the views inflated for the notification settings fragment into its five annotated fields,
 * and clears them again. bind looks up each id with findRequiredView, which fails with the quoted
 * field description when the id is absent. It then casts the view to the field's declared type.
 * unbind nulls the same five fields so the fragment keeps no views after teardown.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class UserNotificationServerSettingsFragment$$ViewBinder<T extends UserNotificationServerSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup and cast pair reuses the one view local. The description string names the field,
    // so a missing or mistyped view can be traced back to it.
    view = finder.findRequiredView(source, R.id.private_messages_container, "field 'mPrivateMessageSettingsContainer'");
    target.mPrivateMessageSettingsContainer = finder.castView(view, R.id.private_messages_container, "field 'mPrivateMessageSettingsContainer'");
    view = finder.findRequiredView(source, R.id.org_messages_container, "field 'mOrgMessageSettingsContainer'");
    target.mOrgMessageSettingsContainer = finder.castView(view, R.id.org_messages_container, "field 'mOrgMessageSettingsContainer'");
    view = finder.findRequiredView(source, R.id.private_message_push_reminders_switch, "field 'mPrivatePushMessagesSwitch'");
    target.mPrivatePushMessagesSwitch = finder.castView(view, R.id.private_message_push_reminders_switch, "field 'mPrivatePushMessagesSwitch'");
    view = finder.findRequiredView(source, R.id.org_message_push_reminders_switch, "field 'mOrgPushMessagesSwitch'");
    target.mOrgPushMessagesSwitch = finder.castView(view, R.id.org_message_push_reminders_switch, "field 'mOrgPushMessagesSwitch'");
    view = finder.findRequiredView(source, R.id.org_message_email_reminders_switch, "field 'mOrgEmailMessagesSwitch'");
    target.mOrgEmailMessagesSwitch = finder.castView(view, R.id.org_message_email_reminders_switch, "field 'mOrgEmailMessagesSwitch'");
  }

  /**
   * Clears exactly the fields that bind assigns, so any field added to bind must also be nulled
   * here.
   */
  @Override public void unbind(T target) {
    target.mPrivateMessageSettingsContainer = null;
    target.mOrgMessageSettingsContainer = null;
    target.mPrivatePushMessagesSwitch = null;
    target.mOrgPushMessagesSwitch = null;
    target.mOrgEmailMessagesSwitch = null;
  }
}
