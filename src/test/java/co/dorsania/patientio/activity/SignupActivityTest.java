/*
 * Walks through patient sign-up with an access code: the code opens a care step, whose clinic,
 * condition and treatment choices gate a personal-details step. Submitting that step creates a
 * patient on the fake server and logs the new patient in. Spinner entries are matched by their
 * adapter items, and the birth date is set through the platform date picker. The tests check the
 * dialogs shown for a missing clinic or an unknown code, and that the created record and the
 * logged-in user agree.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;

public class SignupActivityTest extends AppTestSupport {

    /**
     * The `true` argument to `generateIntent` is passed as given; the code is typed and continue
     * pressed at once.
     */
    private SignupActivity enterCode(String code) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class,
                SignupActivity.generateIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ((EditText) activity.findViewById(R.id.authorization_code_edit_text)).setText(code);
        activity.findViewById(R.id.continue_btn).performClick();
        return activity;
    }

    private static void type(SignupActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theCareStepAsksForAClinicBeforeGoingOn() throws Exception {
        // This test types the code in lower case and the next one in upper case, and both must
        // reach the care step.
        SignupActivity activity = enterCode("river-2026");
        idleUntil(() -> activity.findViewById(R.id.care_plan_info_clinic) != null);
        activity.findViewById(R.id.done_btn).performClick();
        // With no clinic picked, done must show this dialog and keep the personal-details step
        // hidden.
        assertEquals(activity.getString(R.string.S_Please_select_a_clinic), shownDialogMessage());
        assertNull(activity.findViewById(R.id.first_name_edittext));
    }

    @Test
    public void newPatientSignsUpWithTheSponsorsCodeAndIsLoggedIn() throws Exception {
        SignupActivity activity = enterCode("RIVER-2026");
        idleUntil(() -> activity.findViewById(R.id.care_plan_info_clinic) != null);
        pick(activity, R.id.care_plan_info_clinic, "Riverside Clinic");
        pick(activity, R.id.care_plan_info_condition, "Orthopedics");
        pick(activity, R.id.care_plan_info_treatment, "Post-surgery recovery");
        activity.findViewById(R.id.done_btn).performClick();

        idleUntil(() -> activity.findViewById(R.id.first_name_edittext) != null);
        type(activity, R.id.email_edittext, "sam@example.com");
        type(activity, R.id.password_edittext, "Sam#2026x");
        type(activity, R.id.confirm_password_edittext, "Sam#2026x");
        type(activity, R.id.first_name_edittext, "Sam");
        type(activity, R.id.last_name_edittext, "Hill");
        type(activity, R.id.phone_number_edittext, "5550123");
        // The sex spinner starts with no selection (-1) and shows no "Male" text until a choice is
        // made.
        assertEquals(-1, ((Spinner) activity.findViewById(R.id.sex_spinner)).getSelectedItemPosition());
        assertNull(findText(activity.findViewById(R.id.sex_spinner), "Male"));
        ((Spinner) activity.findViewById(R.id.sex_spinner)).setSelection(1);
        activity.findViewById(R.id.birth_date_spinner).performClick();
        // The looper is idled so the date picker's dialog is showing before it is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May: 1970, 4, 17 becomes the stored `1970-05-17`
        // checked below.
        picker.updateDate(1970, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This button submits the personal details after the birth date has been confirmed.
        activity.findViewById(R.id.btn1).performClick();

        Intent next = nextStarted(activity);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // The newest `Patients` record is taken as the one just created.
        JsonObject created = mServer.records("Patients").get(mServer.records("Patients").size() - 1).getAsJsonObject();
        assertEquals("Hill", created.get("LastName").getAsString());
        assertEquals("org-1", created.get("OrganizationId").getAsString());
        assertEquals("1970-05-17", created.get("BirthDate").getAsString());
        // The newly created patient's id must become the logged-in user.
        assertEquals(created.get("Id").getAsString(), Core.settings().getLoggedInUserId().get());
        PatientActivity home = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(activity, created.get("Id").getAsString(), null)).setup().get();
        // The new patient's home must list the care plan's "Rate your pain" item.
        idleUntil(() -> hasListRow(home, "Rate your pain"));
    }

    /** Picks the entry of the spinner, as its list of choices does. */
    private static void pick(SignupActivity activity, int spinnerId, String entry) throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // A one-slot array lets the lambda record the match; -1 means not found yet, so the wait
        // goes on until the adapter holds the entry.
        int[] index = {-1};
        idleUntil(() -> {
            // The adapter is checked on every pass because the spinner may get its adapter only
            // after loading.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // Every matching item overwrites the index, so with duplicates the last one is
                // picked.
                index[0] = entry.equals(spinner.getAdapter().getItem(i)) ? i : index[0];
            }
            return index[0] >= 0;
        });
        spinner.setSelection(index[0]);
        // The looper is idled so the spinner's selection listener runs and the next spinner can
        // fill before it is picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownCodeShowsTheCodesError() throws Exception {
        enterCode("WRONG-1");
        // The message is read from the application's resources because `enterCode`'s activity is
        // not kept here.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.S_Access_Code_Invalid_MESSAGE), shownDialogMessage());
    }
}
