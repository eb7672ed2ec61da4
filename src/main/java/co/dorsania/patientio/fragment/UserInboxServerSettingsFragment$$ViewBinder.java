/*
 * Connects the switch view in the inflated layout to UserInboxServerSettingsFragment's switch
 * field, and clears that field again on unbind.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class UserInboxServerSettingsFragment$$ViewBinder<T extends UserInboxServerSettingsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup, so a layout without the patient_messages_switch id fails here instead
        // of leaving the field null.
        view = finder.findRequiredView(source, R.id.patient_messages_switch, "field 'mPatientMessagesSwitch'");
        target.mPatientMessagesSwitch = (Switch) finder.castView(view, R.id.patient_messages_switch, "field 'mPatientMessagesSwitch'");
    }

    @Override
    public void unbind(final T target) {
        target.mPatientMessagesSwitch = null;
    }

}
