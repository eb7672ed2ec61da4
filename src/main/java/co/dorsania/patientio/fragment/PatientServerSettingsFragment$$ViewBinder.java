/*
 * Binds and releases the three notification switches of PatientServerSettingsFragment. bind looks
 * up each view by its layout id and casts it into the matching package-visible field. unbind sets
 * those fields back to null so the fragment stops holding the views.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class PatientServerSettingsFragment$$ViewBinder<T extends PatientServerSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so ButterKnife fails with the quoted field name if the id is
    // missing from source.
    view = finder.findRequiredView(source, R.id.email_reminders_switch, "field 'mEmailReminderSwitch'");
    target.mEmailReminderSwitch = finder.castView(view, R.id.email_reminders_switch, "field 'mEmailReminderSwitch'");
    view = finder.findRequiredView(source, R.id.personal_notifications_switch, "field 'mShowHealthDataSwitch'");
    target.mShowHealthDataSwitch = finder.castView(view, R.id.personal_notifications_switch, "field 'mShowHealthDataSwitch'");
    view = finder.findRequiredView(source, R.id.private_message_push_reminders_switch, "field 'mPrivateMessagePushNotificationSwitch'");
    target.mPrivateMessagePushNotificationSwitch = finder.castView(view, R.id.private_message_push_reminders_switch, "field 'mPrivateMessagePushNotificationSwitch'");
  }

  @Override public void unbind(T target) {
    target.mEmailReminderSwitch = null;
    target.mShowHealthDataSwitch = null;
    target.mPrivateMessagePushNotificationSwitch = null;
  }
}
