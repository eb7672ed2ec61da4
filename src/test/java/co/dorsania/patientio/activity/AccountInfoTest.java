/*
 * Drives the patient's Edit Profile screen against the backend server and checks the stored
 * Patients record. One test saves a changed name and phone. The other feeds a picked photo through
 * the form's activity result, saves, and then opens the screen again to delete the photo. Each
 * save goes through the options menu's save item and counts as done once the activity is
 * finishing.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.AccountInfoFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class AccountInfoTest extends AppTestSupport {

    @Test
    public void thePatientEditsTheirNameAndPhone() throws Exception {
        AccountInfoActivity account = openAccountInfo();
        EditText firstName = (EditText) account.findViewById(R.id.first_name_edittext);
        // Waits until the first name from the server has reached the field before the test edits
        // it.
        idleUntil(() -> "Pat".contentEquals(firstName.getText()));
        firstName.setText("Patricia");
        ((EditText) account.findViewById(R.id.phone_number_edittext)).setText("5550199");
        account.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(account::isFinishing);
        JsonObject patient = mServer.find("Patients", "patient-1");
        assertEquals("Patricia", patient.get("FirstName").getAsString());
        assertEquals("5550199", patient.get("MobilePhone").getAsString());
    }

    @Test
    public void aChosenPhotoIsUploadedAndThenDeleted() throws Exception {
        AccountInfoActivity account = openAccountInfo();
        AccountInfoFragment form = fragmentOf(account, AccountInfoFragment.class);
        idleUntil(() -> form.getView() != null);
        // The result goes straight to the fragment, with no picker activity involved, and carries
        // a file URI to a small PNG in the cache.
        form.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(galleryPhoto(account)));
        account.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The record must gain PatientPhoto, and afterwards exactly one Attachments record must
        // exist for this single upload.
        idleUntil(() -> mServer.find("Patients", "patient-1").has("PatientPhoto"));
        idleUntil(account::isFinishing);
        assertEquals(1, mServer.records("Attachments").size());

        // A fresh screen is built so that the delete starts from the photo the server now holds.
        AccountInfoActivity again = openAccountInfo();
        AccountInfoFragment secondForm = fragmentOf(again, AccountInfoFragment.class);
        idleUntil(() -> secondForm.getView() != null);
        secondForm.onDeletePhoto();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(() -> !mServer.find("Patients", "patient-1").has("PatientPhoto"));
    }

    /** The patient opens Edit Profile from their profile tab. */
    private static AccountInfoActivity openAccountInfo() throws Exception {
        // Opens the patient home, taps its Edit Profile row, and builds the activity from the
        // intent that tap starts.
        return Robolectric.buildActivity(AccountInfoActivity.class, tapProfileRow(openPatientHome().get(), R.string.S_Edit_Profile)).setup().get();
    }
}
