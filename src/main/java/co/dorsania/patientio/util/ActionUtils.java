/*
 * Builds the Intents for actions on a selected user, organization or sponsor: messaging, calling,
 * email, settings, profile, trends, service plan and password change. It also opens the video call
 * and the web pages directly. Several of the Intent builders return null when a required input or
 * contact field is missing, so callers must check the result before starting it. The void methods
 * start their screen themselves and turn any exception into a short error toast. The methods share
 * no state and need no particular call order.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AccountInfoActivity;
import co.dorsania.patientio.activity.ChangePasswordActivity;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.activity.PatientServerSettingsActivity;
import co.dorsania.patientio.activity.ServicePlanActivity;
import co.dorsania.patientio.activity.ShareMyCareActivity;
import co.dorsania.patientio.activity.UserServerSettingsActivity;
import co.dorsania.patientio.activity.UserTrendsActivity;
import co.dorsania.patientio.activity.VideoViewActivity;
import co.dorsania.patientio.activity.WebViewActivity;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

import java.util.List;

/**
 * Static helper methods to return the correct action intent
 */
public class ActionUtils {

    /**
     * Pairs the first entry of messagingParties with the messaging party built from selectedUser,
     * and ignores any later entries. A null or empty list yields null, so no inbox is opened.
     */
    public static Intent actionMessageUser(Context context, User selectedUser, List<MessagingParty> messagingParties) {
        Intent intent = null;
        if (messagingParties != null && messagingParties.size() > 0) {
            intent = InboxActivity.generateMessagesIntent(
                    context,
                    messagingParties.get(0),
                    MessagingPartyUtils.getMessagingPartyForUser(selectedUser));
        }
        return intent;
    }

    /**
     * TextUtils.isEmpty covers both a null and an empty number, so a user without a phone number
     * yields null instead of a dial intent with no target.
     */
    public static Intent actionCallUser(User selectedUser) {
        Intent intent = null;
        if (selectedUser != null && !TextUtils.isEmpty(selectedUser.getPhoneNumber())) {
            intent = IntentUtils.createCallIntent(selectedUser.getPhoneNumber());
        }
        return intent;
    }

    /**
     * Any exception while building or starting the video screen is caught and shown as a short
     * error toast instead of crashing. This includes the case where no activity matches.
     */
    public static void actionVideoCall(Context context, String twilioToken, String roomId, MessagingParty otherMessagingParty) {
        try {
            Intent videoIntent = VideoViewActivity.generateIntent(context, twilioToken, roomId, otherMessagingParty);
            context.startActivity(videoIntent);

        } catch (Exception ex) {
            Toast.makeText(context, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same null rules as actionCallUser, applied to the email address. The second argument to
     * createEmailIntent is passed as null.
     */
    public static Intent actionEmailUser(User selectedUser) {
        Intent intent = null;
        if (selectedUser != null && !TextUtils.isEmpty(selectedUser.getEmailAddress())) {
            intent = IntentUtils.createEmailIntent(selectedUser.getEmailAddress(), null);
        }
        return intent;
    }

    /**
     * Pairs the logged-in user's messaging party with the organization's party. Both inputs must
     * be non-null, or the method returns null.
     */
    public static Intent actionMessageOrganization(Context context, Organization selectedOrganization, User loggedInUser) {
        Intent intent = null;
        if (selectedOrganization != null && loggedInUser != null) {
            intent = InboxActivity.generateMessagesIntent(
                    context,
                    MessagingPartyUtils.getMessagingPartyForUser(loggedInUser),
                    MessagingPartyUtils.getMessagingPartyForOrganization(selectedOrganization));
        }
        return intent;
    }

    /**
     * Returns null when the organization is missing or has a null or empty phone number.
     */
    public static Intent actionCallOrganization(Organization selectedOrganization) {
        Intent intent = null;
        if (selectedOrganization != null && !TextUtils.isEmpty(selectedOrganization.getPhoneNumber())) {
            intent = IntentUtils.createCallIntent(selectedOrganization.getPhoneNumber());
        }
        return intent;
    }

    /**
     * Returns null when the organization is missing or has a null or empty email address.
     */
    public static Intent actionEmailOrganization(Organization selectedOrganization) {
        Intent intent = null;
        if (selectedOrganization != null && !TextUtils.isEmpty(selectedOrganization.getEmailAddress())) {
            intent = IntentUtils.createEmailIntent(selectedOrganization.getEmailAddress(), null);
        }
        return intent;
    }

    /**
     * The screen depends on who is selected. A user who selects themselves and can access other
     * patients gets the notification page of the user settings screen. Any other non-null
     * selectedUser, for example that same user viewing a patient, gets the patient settings
     * screen. A null selectedUser returns null.
     */
    public static Intent actionNotificationSettings(Context context, User selectedUser, User loggedInUser) {
        Intent intent = null;
        //The logged in user selected themselves and can access other patients
        if (selectedUser != null && loggedInUser != null
                && selectedUser.getUserId().equals(loggedInUser.getUserId())
                && loggedInUser.hasAccessToOtherPatients()) {

            intent = UserServerSettingsActivity.getIntent(context, selectedUser,
                    UserServerSettingsActivity.SettingsScreenType.NOTIFICATION);
        } else if (selectedUser != null) {

            intent = PatientServerSettingsActivity.getIntent(context, selectedUser);
        }
        return intent;
    }

    /**
     * Unlike the null-checking builders above, this always returns an Intent and passes
     * selectedUser unchecked under the extra key "EXTRA_PATIENT".
     */
    public static Intent actionEditProfile(Context context, User selectedUser) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        intent.putExtra("EXTRA_PATIENT", selectedUser);
        return intent;
    }

    public static Intent actionUserTrends(Context context, User selectedUser) {
        Intent intent = UserTrendsActivity.getIntent(context, selectedUser);
        return intent;
    }

    public static Intent actionInboxSettings(Context context, User selectedUser) {
        Intent intent = UserServerSettingsActivity.getIntent(context, selectedUser,
                UserServerSettingsActivity.SettingsScreenType.INBOX);
        return intent;
    }

    /**
     * selectedUser must be non-null, because its id is read with no check.
     */
    public static Intent actionShareMyCare(Context context, User selectedUser) {
        Intent intent = ShareMyCareActivity.generateIntent(context, selectedUser.getUserId());
        return intent;
    }

    /**
     * Needs a sponsor whose first profile definition id is non-empty, and only that first id is
     * used. For example, ids ["", "abc"] return null because index 0 is empty.
     */
    public static Intent actionShowServicePlan(Context context, User selectedUser, Sponsor loggedInSponsor) {
        Intent intent = null;
        if (selectedUser != null && loggedInSponsor != null && loggedInSponsor.getPatientProfileDefinitionIds() != null &&
                loggedInSponsor.getPatientProfileDefinitionIds().size() > 0
                && !TextUtils.isEmpty(loggedInSponsor.getPatientProfileDefinitionIds().get(0))) {

            intent = ServicePlanActivity.generateIntent(context,
                    loggedInSponsor.getSponsorId(),
                    selectedUser.getUserId(),
                    loggedInSponsor.getPatientProfileDefinitionIds().get(0));
        }
        return intent;
    }

    public static Intent actionChangePw(Context context, User selectedUser) {
        // selectedUser must be non-null, because its id is read with no check.
        Intent intent = ChangePasswordActivity.createIntent(context, selectedUser.getUserId());
        return intent;
    }

    /**
     * The terms URL is passed twice, as the page address and as the last argument. A failure while
     * building or starting the screen becomes an error toast.
     */
    public static void actionTermsOfService(Context context) {
        try {
            Intent browserIntent = WebViewActivity.generateIntent(context,
                    PIOWebUtils.getTermsOfServiceUrl(context), context.getString(R.string.S_Terms),
                    PIOWebUtils.getTermsOfServiceUrl(context));
            context.startActivity(browserIntent);

        } catch (Exception ex) {
            Toast.makeText(context, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same pattern as actionTermsOfService, using the privacy policy URL and title.
     */
    public static void actionPrivacyPolicy(Context context) {
        try {
            Intent browserIntent = WebViewActivity.generateIntent(context, PIOWebUtils.getPrivacyPolicyUrl(context), context.getString(R.string.S_Privacy_Policy),
                    PIOWebUtils.getPrivacyPolicyUrl(context));
            context.startActivity(browserIntent);

        } catch (Exception ex) {
            Toast.makeText(context, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the attributions URL from string resources to IntentUtils.createWebIntent. Any
     * exception becomes an error toast.
     */
    public static void actionAttributions(Context context) {
        try {
            IntentUtils.createWebIntent(context, context.getString(R.string.attributionsURL));

        } catch (Exception ex) {
            Toast.makeText(context, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same pattern as actionAttributions, using the analytics opt-out URL.
     */
    public static void actionAnalyticsOptOut(Context context) {
        try {
            IntentUtils.createWebIntent(context, context.getString(R.string.analyticsOptOutURL));

        } catch (Exception ex) {
            Toast.makeText(context, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
        }
    }
}
