/*
 * Builds Android intents for dialing, email, web pages and map searches from app data, and checks
 * whether any installed activity can handle an intent. The call, email and map builders return an
 * intent for the caller to start. The context-taking web method opens the URL itself in a custom
 * tab. intentIsOk and showInvalidIntentToast let a caller check an intent and report the failure
 * when nothing can handle it.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Location;
import co.dorsania.patientio.service.CustomTabsService;

import java.util.List;

import timber.log.Timber;

public class IntentUtils {

    /**
     * Returns null for a null or empty number; otherwise it strips every non-digit, so "(555)
     * 123-4567" becomes tel:5551234567.
     */
    public static Intent createCallIntent(String phoneNumber) {
        Intent intent = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            String numbersOnly = phoneNumber.replaceAll("\\D", "");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("tel:" + numbersOnly));
        }
        return intent;
    }

    /**
     * Returns null when no address is given, and adds the subject extra only when the subject is
     * non-empty.
     */
    public static Intent createEmailIntent(String emailAddress, String subject) {
        Intent intent = null;
        if (!TextUtils.isEmpty(emailAddress)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", emailAddress, null));
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }

        }
        return intent;
    }

    /**
     * Opens the page through the CustomTabsService instance for this context instead of returning
     * an intent.
     */
    public static void createWebIntent(Context context, String url) {
        createWebIntent(context, Uri.parse(url));
    }

    private static void createWebIntent(Context context, Uri url) {
        CustomTabsService customTabsService = CustomTabsService.getInstance(context);
        customTabsService.launchCustomTab(url);
    }

    /**
     * Returns a plain ACTION_VIEW intent for the URL and does not launch it.
     */
    public static Intent createWebIntent(String url) {
        return createWebIntent(Uri.parse(url));
    }

    private static Intent createWebIntent(Uri url) {
        Timber.d("createWebIntent:" + url);
        return new Intent(Intent.ACTION_VIEW, url);
    }

    /**
     * Street lines are joined with bare commas, and each other non-empty part is added after ", ".
     * For example, lines ["1 Main St","Apt 2"] and city "Springfield" give "1 Main St,Apt 2,
     * Springfield". With no street lines the text starts with ", ". location must not be null.
     */
    public static Intent createMapsIntent(Location location) {
        String addressString = "";

        if (location.getStreetAddress() != null && location.getStreetAddress().size() > 0) {
            for (String line : location.getStreetAddress()) {
                if (!TextUtils.isEmpty(addressString)) {
                    addressString += ",";
                }
                addressString += line;
            }

        }

        if (!TextUtils.isEmpty(location.getCity())) {
            addressString += ", " + location.getCity();
        }

        if (!TextUtils.isEmpty(location.getState())) {
            addressString += ", " + location.getState();
        }

        if (!TextUtils.isEmpty(location.getPostalCode())) {
            addressString += ", " + location.getPostalCode();
        }

        if (!TextUtils.isEmpty(location.getCountry())) {
            addressString += ", " + location.getCountry();
        }

        // A geo:0,0 URI with a q parameter asks map apps to search for the address text rather
        // than show a fixed point; appendQueryParameter encodes the commas and spaces.
        Uri gmmIntentUri = Uri.parse("geo:0,0");
        gmmIntentUri = gmmIntentUri.buildUpon()
                .appendQueryParameter("q", addressString)
                .build();

        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(gmmIntentUri);

        return mapIntent;
    }

    /**
     * Returns false for a null context or intent, or when no package manager is available;
     * otherwise returns true if at least one activity matches with no query flags.
     */
    public static boolean intentIsOk(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            return activities != null && activities.size() > 0;
        } else {
            return false;
        }
    }

    public static void showInvalidIntentToast(Context context) {
        Toast.makeText(context, R.string.S_Unable_to_open_content, Toast.LENGTH_SHORT).show();
    }
}
