/*
 * Static helpers carry typed arguments between Android components, either in a Bundle the caller
 * supplies or in one nested Bundle stored inside an Intent under EXTRA_BUNDLE_KEY. Most arguments
 * have a key constant, a Bundle-level adder and getter, and often Intent-level twins that delegate
 * to them. An Intent adder first makes sure the nested bundle exists, writes the value into it
 * through the Bundle adder, then stores the bundle back on the intent. An Intent getter fetches
 * the nested bundle, which is null when the intent never got one, and passes it to the Bundle
 * getter. Getters return a Guava Optional that is absent when the bundle is null, the key is
 * missing, or the stored value is null, so callers never see null directly.
 */
package co.dorsania.patientio.util;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import co.dorsania.patientio.activity.PatientActivity.Tabs;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.User;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Has no instance state: every member is static, and the only shared data is the set of key
 * constants. A value is found again only if the writer and the reader both go through this class
 * with the same key constant.
 */
public class ArgUtils {
    /**
     * Every Intent-level argument sits inside a single Bundle extra under this key, not as a
     * top-level extra. An intent that has never been passed to an adder here therefore makes every
     * Intent getter return absent.
     */
    private static final String EXTRA_BUNDLE_KEY = "EXTRA_BUNDLE_KEY";

    /**
     * Keys for Parcelable model objects, written with putParcelable and read back with
     * getParcelable plus a cast or a type argument.
     */
    private static final String ARG_APPOINTMENT = "ARG_APPOINTMENT";
    private static final String ARG_BRANDING = "ARG_BRANDING";
    private static final String ARG_MESSAGINGPARTY = "ARG_MESSAGINGPARTY";
    private static final String ARG_PRESENT_MESSAGINGPARTY = "ARG_PRESENT_MESSAGINGPARTY";
    private static final String ARG_SCHEDULE_DAY = "ARG_SCHEDULE_DAY";

    /**
     * The throwable under ARG_THROWABLE is stored with putSerializable, not as a Parcelable like
     * the model keys above.
     */
    private static final String ARG_EMAIL_ADDRESS = "ARG_EMAIL_ADDRESS";
    private static final String ARG_THROWABLE = "ARG_THROWABLE";

    /**
     * Identifier keys hold plain strings; a null id is still stored and reads back as absent.
     */
    private static final String ARG_PATIENT_ID = "ARG_PATIENT_ID";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_VIDEO_COMPLETED = "ARG_VIDEO_COMPLETED";
    private static final String ARG_SPONSOR = "ARG_SPONSOR";
    private static final String ARG_SPONSOR_ID = "ARG_SPONSOR_ID";
    private static final String ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID";
    private static final String ARG_CAREPLAN_ID = "ARG_CAREPLAN_ID";
    private static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
    private static final String ARG_TASK_ALREADY_COMPLETED = "ARG_TASK_ALREADY_COMPLETED";

    /**
     * The selected tab is kept as the enum constant's name, not as the enum value itself, and is
     * turned back into a Tabs value on read.
     */
    private static final String ARG_SELECTED_PATIENTS_TAB = "ARG_SELECTED_PATIENTS_TAB";
    private static final String ARG_SELECTED_PATIENTS_FILTER = "ARG_SELECTED_PATIENTS_FILTER";

    private static final String ARG_PATIENT_PROFILE_DEFINITION_ID = "ARG_PATIENT_PROFILE_DEFINITON_ID";
    private static final String ARG_PATIENT_PROFILE_DEFINITION_INSTANCE = "ARG_PATIENT_PROFILE_DEFINITION_INSTANCE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_HTML = "ARG_HTML";
    private static final String ARG_ALT_URL = "ARG_ALT_URL";
    private static final String ARG_URL = "ARG_URL";

    private static final String ARG_SURVEY = "ARG_SURVEY";
    private static final String ARG_TASK = "ARG_TASK";
    private static final String ARG_FROM_NOTIFICATION = "ARG_FROM_NOTIFICATION";
    private static final String ARG_NOTIFICATION_ID = "ARG_NOTIFICATION_ID";
    private static final String ARG_ACCESS_CODE = "ARG_ACCESS_CODE";
    private static final String ARG_TWILIO_TOKEN = "ARG_TWILIO_TOKEN";
    private static final String ARG_TWILIO_ROOM_ID = "ARG_TWILIO_ROOM_ID";
    private static final String ARG_USER = "ARG_USER";

    private static final String ARG_TIME_CARD = "ARG_TIME_CARD";
    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_LOCATION_GRANTED = "ARG_LOCATION_GRANTED";
    private static final String ARG_LATLNG = "ARG_LATLNG";
    /**
     * Field names inside the small JSON text that addLatLng writes and getLatLng parses; both
     * methods must use the same two names.
     */
    private static final String JSON_LAT = "lat";
    private static final String JSON_LON = "lon";

    /**
     * Returns the nested argument bundle and creates an empty one first if the intent lacks it.
     * Intent adders call this so the Bundle adder never gets null and never replaces arguments
     * that an earlier call stored. For example, addPatientId followed by addUserId on the same
     * intent leaves both keys in one bundle.
     */
    private static Bundle ensureArgBundlePresent(final Intent intent) {
        // The check uses hasExtra, so an existing bundle, even an empty one, is reused and never
        // replaced.
        if (!intent.hasExtra(EXTRA_BUNDLE_KEY))
            setArgBundle(intent, new Bundle());
        // Reads the bundle back through getArgBundle so the caller always gets the instance that
        // the intent currently holds.
        return getArgBundle(intent);
    }

    /**
     * Returns null rather than an empty bundle when the key is missing. Every Bundle getter starts
     * with a null check, which turns this into an absent Optional.
     */
    private static Bundle getArgBundle(final Intent intent) {
        return intent.hasExtra(EXTRA_BUNDLE_KEY) ? intent.getBundleExtra(EXTRA_BUNDLE_KEY) : null;
    }

    /**
     * Writes the bundle back under the shared key and returns the same intent so callers can chain
     * adders. Intent adders call this after changing the bundle, so the change is on the intent no
     * matter what getBundleExtra handed back.
     */
    private static Intent setArgBundle(final Intent intent, final Bundle bundle) {
        intent.putExtra(EXTRA_BUNDLE_KEY, bundle);
        return intent;
    }

    /**
     * Returns the intent for chaining; an earlier patient id on the intent is overwritten.
     */
    public static Intent addPatientId(final Intent intent, final String patientId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addPatientId(bundle, patientId));
    }

    /**
     * Stores the id even when it is null. The key then exists but holds null, which getPatientId
     * reports as absent, not as an empty string.
     */
    public static Bundle addPatientId(final Bundle bundle, final String patientId) {
        bundle.putString(ARG_PATIENT_ID, patientId);
        return bundle;
    }

    /**
     * Checks containsKey before reading so that a missing key and a stored null both end as
     * absent. For example, after addPatientId(bundle, null) the key exists, getString returns null
     * and fromNullable yields absent.
     */
    public static Optional<String> getPatientId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_PATIENT_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_PATIENT_ID));
        }
        return Optional.absent();
    }

    /**
     * A null argument bundle from getArgBundle goes straight through to the Bundle getter, which
     * returns absent.
     */
    public static Optional<String> getPatientId(final Intent intent) {
        return getPatientId(getArgBundle(intent));
    }

    /**
     * Unlike addPatientId, this Intent adder returns nothing, so it cannot be chained; the intent
     * passed in is changed in place.
     */
    public static void addUserId(final Intent intent, final String userId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addUserId(bundle, userId));
    }

    public static Bundle addUserId(final Bundle bundle, final String userId) {
        bundle.putString(ARG_USER_ID, userId);
        return bundle;
    }

    public static Optional<String> getUserId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_USER_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_USER_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getUserId(final Intent intent) {
        return getUserId(getArgBundle(intent));
    }

    /**
     * Chaining adder for the tab; a null tab stores a null name, which reads back as absent.
     */
    public static Intent addSelectedPatientsTab(final Intent intent, final Tabs selectedTab) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addSelectedPatientsTab(bundle, selectedTab));
    }

    private static Bundle addSelectedPatientsTab(final Bundle bundle, final Tabs selectedTab) {
        // Stores the tab's name() string; the null check keeps a null tab from raising
        // NullPointerException here.
        bundle.putString(ARG_SELECTED_PATIENTS_TAB, selectedTab != null ? selectedTab.name() : null);
        return bundle;
    }

    /**
     * Turns the stored name back into a Tabs value with valueOf and catches any failure, so a bad
     * stored value never reaches the caller. A null name makes valueOf throw, and a name that
     * matches no constant throws IllegalArgumentException; both end as absent.
     */
    private static Optional<Tabs> getSelectedPatientsTab(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SELECTED_PATIENTS_TAB)) {
            try {
                // valueOf succeeds only on an exact, case-sensitive match with a constant name, so
                // a renamed enum constant makes older stored names read back as absent.
                return Optional.fromNullable(Tabs.valueOf(bundle.getString(ARG_SELECTED_PATIENTS_TAB)));
            } catch (Exception ex) {
                // Fail to retrieve value stored into bundle.
            }
        }
        return Optional.absent();
    }

    public static Optional<Tabs> getSelectedPatientsTab(final Intent intent) {
        return getSelectedPatientsTab(getArgBundle(intent));
    }

    /**
     * Chaining Intent adder for the free-text patients filter; the value is kept as given, with no
     * trimming or checks.
     */
    public static Intent addPatientsFilter(final Intent intent, final String patientsFilter) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addPatientsFilter(bundle, patientsFilter));
    }

    /**
     * A null filter is stored as a present key with a null value, which getPatientsFilter reports
     * as absent.
     */
    public static Bundle addPatientsFilter(final Bundle bundle, final String patientsFilter) {
        bundle.putString(ARG_SELECTED_PATIENTS_FILTER, patientsFilter);
        return bundle;
    }

    public static Optional<String> getPatientsFilter(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SELECTED_PATIENTS_FILTER)) {
            return Optional.fromNullable(bundle.getString(ARG_SELECTED_PATIENTS_FILTER));
        }
        return Optional.absent();
    }

    public static Optional<String> getPatientsFilter(final Intent intent) {
        return getPatientsFilter(getArgBundle(intent));
    }

    /**
     * Chaining adder for an email address; the string is stored as is, with no format check.
     */
    public static Intent addEmailAddress(final Intent intent, final String email) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addEmailAddress(bundle, email));
    }

    public static Bundle addEmailAddress(final Bundle bundle, final String email) {
        bundle.putString(ARG_EMAIL_ADDRESS, email);
        return bundle;
    }

    public static Optional<String> getEmailAddress(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_EMAIL_ADDRESS)) {
            return Optional.fromNullable(bundle.getString(ARG_EMAIL_ADDRESS));
        }
        return Optional.absent();
    }

    public static Optional<String> getEmailAddress(final Intent intent) {
        return getEmailAddress(getArgBundle(intent));
    }

    /**
     * Non-chaining Intent adder; with a null appointment the intent still gets an argument bundle,
     * but no appointment key is written.
     */
    public static void addAppointment(final Intent intent, final Appointment appointment) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addAppointment(bundle, appointment));
    }

    /**
     * A null appointment leaves the bundle untouched, so an appointment stored earlier under this
     * key stays in place. Compare addScheduleDay, which removes the key on null.
     */
    public static Bundle addAppointment(final Bundle bundle, final Appointment appointment) {
        if (appointment != null) {
            bundle.putParcelable(ARG_APPOINTMENT, appointment);
        }
        return bundle;
    }

    public static Optional<Appointment> getAppointment(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_APPOINTMENT)) {
            // The cast takes the result of getParcelable as an Appointment; a missing value gives
            // null, which fromNullable turns into absent.
            Appointment appt = (Appointment) bundle.getParcelable(ARG_APPOINTMENT);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<Appointment> getAppointment(final Intent intent) {
        return getAppointment(getArgBundle(intent));
    }

    /**
     * Chaining Intent adder for a schedule day; the Bundle adder it calls clears the key when
     * given null.
     */
    public static Intent addScheduleDay(final Intent intent, final ScheduleDay scheduleday) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addScheduleDay(bundle, scheduleday));
    }

    /**
     * Here a null value clears the key, so a later getScheduleDay returns absent even if an
     * earlier call stored a day. Adders for appointment, sponsor, task and similar objects instead
     * leave the old value on null.
     */
    public static Bundle addScheduleDay(final Bundle bundle, final ScheduleDay scheduleday) {
        if (scheduleday != null) {
            bundle.putParcelable(ARG_SCHEDULE_DAY, scheduleday);
        } else {
            bundle.remove(ARG_SCHEDULE_DAY);
        }
        return bundle;
    }

    /**
     * Same read pattern as getAppointment: containsKey, cast, then fromNullable.
     */
    public static Optional<ScheduleDay> getScheduleDay(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SCHEDULE_DAY)) {
            ScheduleDay appt = (ScheduleDay) bundle.getParcelable(ARG_SCHEDULE_DAY);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<ScheduleDay> getScheduleDay(final Intent intent) {
        return getScheduleDay(getArgBundle(intent));
    }

    /**
     * Intent wrapper around the private Bundle adder, so outside code can set this flag only on
     * intents.
     */
    public static void addIsVideoCompletedBoolean(final Intent intent, final Boolean isVideoCompletedBoolean) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addIsVideoCompletedBoolean(bundle, isVideoCompletedBoolean));
    }

    /**
     * A null Boolean writes nothing and leaves any earlier value, because putBoolean takes a
     * primitive and unboxing null would throw.
     */
    private static Bundle addIsVideoCompletedBoolean(final Bundle bundle, final Boolean isVideoCompletedBoolean) {
        if (isVideoCompletedBoolean != null) {
            bundle.putBoolean(ARG_VIDEO_COMPLETED, isVideoCompletedBoolean);
        }
        return bundle;
    }

    /**
     * Relies on containsKey to tell a missing flag from false, since getBoolean returns false for
     * a missing key. Once the key is present the boxed result is never null, so the Optional is
     * present and holds either true or false.
     */
    public static Optional<Boolean> getIsVideoCompletedBoolean(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_VIDEO_COMPLETED)) {
            return Optional.fromNullable(bundle.getBoolean(ARG_VIDEO_COMPLETED));
        }
        return Optional.absent();
    }

    public static Optional<Boolean> getIsVideoCompletedBoolean(final Intent intent) {
        return getIsVideoCompletedBoolean(getArgBundle(intent));
    }

    /**
     * Intent-only public entry for the task-completed flag; the Bundle adder and getter are
     * private.
     */
    public static void addIsTaskAlreadyCompletedBoolean(final Intent intent, final Boolean isTaskAlreadyCompletedBoolean) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addIsTaskAlreadyCompletedBoolean(bundle, isTaskAlreadyCompletedBoolean));
    }

    /**
     * Same null rule as the video flag: a null Boolean writes nothing, and an earlier stored value
     * stays.
     */
    private static Bundle addIsTaskAlreadyCompletedBoolean(final Bundle bundle, final Boolean isTaskAlreadyCompletedBoolean) {
        if (isTaskAlreadyCompletedBoolean != null) {
            bundle.putBoolean(ARG_TASK_ALREADY_COMPLETED, isTaskAlreadyCompletedBoolean);
        }
        return bundle;
    }

    /**
     * Present whenever the key exists; for example, a stored false gives Optional.of(false), not
     * absent.
     */
    private static Optional<Boolean> getIsTaskAlreadyCompletedBoolean(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TASK_ALREADY_COMPLETED)) {
            return Optional.fromNullable(bundle.getBoolean(ARG_TASK_ALREADY_COMPLETED));
        }
        return Optional.absent();
    }

    public static Optional<Boolean> getIsTaskAlreadyCompletedBoolean(final Intent intent) {
        return getIsTaskAlreadyCompletedBoolean(getArgBundle(intent));
    }

    /**
     * Bundle-only adder with no Intent twin. A null branding leaves an earlier value in place.
     */
    public static Bundle addBranding(final Bundle bundle, final Branding branding) {
        if (branding != null) {
            bundle.putParcelable(ARG_BRANDING, branding);
        }
        return bundle;
    }

    /**
     * Absent when the bundle is null, the key is missing, or the stored Parcelable is null.
     */
    public static Optional<Branding> getBranding(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_BRANDING)) {
            Branding appt = (Branding) bundle.getParcelable(ARG_BRANDING);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    /**
     * Chaining Intent adder for the sponsor id string, kept apart from the Sponsor object under
     * ARG_SPONSOR.
     */
    public static Intent addSponsorId(final Intent intent, final String sponsorId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addSponsorId(bundle, sponsorId));
    }

    public static Bundle addSponsorId(final Bundle bundle, final String sponsorId) {
        bundle.putString(ARG_SPONSOR_ID, sponsorId);
        return bundle;
    }

    /**
     * Returns absent for a null bundle, a missing key, or a null stored id.
     */
    public static Optional<String> getSponsorId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SPONSOR_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_SPONSOR_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getSponsorId(final Intent intent) {
        return getSponsorId(getArgBundle(intent));
    }

    /**
     * Non-chaining Intent adder for the organization id; a null id is stored and reads back as
     * absent.
     */
    public static void addOrganizationId(final Intent intent, final String organizationId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addOrganizationId(bundle, organizationId));
    }

    public static Bundle addOrganizationId(final Bundle bundle, final String organizationId) {
        bundle.putString(ARG_ORGANIZATION_ID, organizationId);
        return bundle;
    }

    public static Optional<String> getOrganizationId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_ORGANIZATION_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_ORGANIZATION_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getOrganizationId(final Intent intent) {
        return getOrganizationId(getArgBundle(intent));
    }

    /**
     * Non-chaining Intent adder for the careplan id; same null handling as the other string ids.
     */
    public static void addCareplanId(final Intent intent, final String careplanId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addCareplanId(bundle, careplanId));
    }

    public static Bundle addCareplanId(final Bundle bundle, final String careplanId) {
        bundle.putString(ARG_CAREPLAN_ID, careplanId);
        return bundle;
    }

    public static Optional<String> getCareplanId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_CAREPLAN_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_CAREPLAN_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getCareplanId(final Intent intent) {
        return getCareplanId(getArgBundle(intent));
    }

    /**
     * Non-chaining Intent adder for the category id; same null handling as the other string ids.
     */
    public static void addCategoryId(final Intent intent, final String categoryId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addCategoryId(bundle, categoryId));
    }

    public static Bundle addCategoryId(final Bundle bundle, final String categoryId) {
        bundle.putString(ARG_CATEGORY_ID, categoryId);
        return bundle;
    }

    public static Optional<String> getCategoryId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_CATEGORY_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_CATEGORY_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getCategoryId(final Intent intent) {
        return getCategoryId(getArgBundle(intent));
    }

    /**
     * Intent adder for the full Sponsor object, which sits under a different key from the sponsor
     * id, so both can be carried at once.
     */
    public static void addSponsor(final Intent intent, final Sponsor sponsor) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addSponsor(bundle, sponsor));
    }

    /**
     * A null sponsor leaves the bundle as it was, including any sponsor stored earlier.
     */
    public static Bundle addSponsor(final Bundle bundle, final Sponsor sponsor) {
        if (sponsor != null) {
            bundle.putParcelable(ARG_SPONSOR, sponsor);
        }
        return bundle;
    }

    public static Optional<Sponsor> getSponsor(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SPONSOR)) {
            // Uses the generic getParcelable with a type argument in place of a cast; a stored
            // null still gives absent.
            return Optional.fromNullable(bundle.<Sponsor>getParcelable(ARG_SPONSOR));
        }
        return Optional.absent();
    }

    public static Optional<Sponsor> getSponsor(final Intent intent) {
        return getSponsor(getArgBundle(intent));
    }

    /**
     * Writes the party under ARG_PRESENT_MESSAGINGPARTY, a separate key from addMessagingParty, so
     * one bundle can carry two different MessagingParty values.
     */
    public static void addPresentMessagingParty(final Intent intent, final MessagingParty messagingparty) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addPresentMessagingParty(bundle, messagingparty));
    }

    /**
     * A null party removes this key and leaves the ARG_MESSAGINGPARTY entry alone.
     */
    public static Bundle addPresentMessagingParty(final Bundle bundle, final MessagingParty messagingparty) {
        if (messagingparty != null) {
            bundle.putParcelable(ARG_PRESENT_MESSAGINGPARTY, messagingparty);
        } else {
            bundle.remove(ARG_PRESENT_MESSAGINGPARTY);
        }
        return bundle;
    }

    /**
     * Reads only the present-party key, so a party stored through addMessagingParty is not
     * returned here.
     */
    public static Optional<MessagingParty> getPresentMessagingParty(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_PRESENT_MESSAGINGPARTY)) {
            MessagingParty appt = (MessagingParty) bundle.getParcelable(ARG_PRESENT_MESSAGINGPARTY);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<MessagingParty> getPresentMessagingParty(final Intent intent) {
        return getPresentMessagingParty(getArgBundle(intent));
    }

    /**
     * Intent adder for the other MessagingParty slot; the two slots are set and cleared on their
     * own.
     */
    public static void addMessagingParty(final Intent intent, final MessagingParty messagingparty) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addMessagingParty(bundle, messagingparty));
    }

    /**
     * A null party removes only ARG_MESSAGINGPARTY, so a later getMessagingParty returns absent.
     */
    public static Bundle addMessagingParty(final Bundle bundle, final MessagingParty messagingparty) {
        if (messagingparty != null) {
            bundle.putParcelable(ARG_MESSAGINGPARTY, messagingparty);
        } else {
            bundle.remove(ARG_MESSAGINGPARTY);
        }
        return bundle;
    }

    public static Optional<MessagingParty> getMessagingParty(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_MESSAGINGPARTY)) {
            MessagingParty appt = (MessagingParty) bundle.getParcelable(ARG_MESSAGINGPARTY);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<MessagingParty> getMessagingParty(final Intent intent) {
        return getMessagingParty(getArgBundle(intent));
    }

    /**
     * Chaining Intent adder for the profile-definition id string, which lives beside the full
     * instance stored by addPatientProfileDefinitionInstance.
     */
    public static Intent addPatientProfileDefinitionId(final Intent intent, final String profileId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addPatientProfileDefinitionId(bundle, profileId));
    }

    /**
     * A null id is stored as a present key with a null value, which reads back as absent.
     */
    public static Bundle addPatientProfileDefinitionId(final Bundle bundle, final String profileId) {
        bundle.putString(ARG_PATIENT_PROFILE_DEFINITION_ID, profileId);
        return bundle;
    }

    public static Optional<String> getPatientProfileDefinitionId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_PATIENT_PROFILE_DEFINITION_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_PATIENT_PROFILE_DEFINITION_ID));
        }
        return Optional.absent();
    }

    public static Optional<String> getPatientProfileDefinitionId(final Intent intent) {
        return getPatientProfileDefinitionId(getArgBundle(intent));
    }

    /**
     * Chaining Intent adder for the full definition instance; passing null clears whatever
     * instance the intent carried before.
     */
    public static Intent addPatientProfileDefinitionInstance(final Intent intent, final PatientProfileDefinitionInstance instance) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addPatientProfileDefinitionInstance(bundle, instance));
    }

    /**
     * A null instance removes the key, so this method can also clear a value stored earlier in the
     * same bundle.
     */
    public static Bundle addPatientProfileDefinitionInstance(final Bundle bundle, final PatientProfileDefinitionInstance instance) {
        if (instance != null) {
            bundle.putParcelable(ARG_PATIENT_PROFILE_DEFINITION_INSTANCE, instance);
        } else {
            bundle.remove(ARG_PATIENT_PROFILE_DEFINITION_INSTANCE);
        }
        return bundle;
    }

    /**
     * Cast-and-wrap read; absent for a null bundle, a missing key or a null stored value.
     */
    public static Optional<PatientProfileDefinitionInstance> getPatientProfileDefinitionInstance(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_PATIENT_PROFILE_DEFINITION_INSTANCE)) {
            PatientProfileDefinitionInstance appt = (PatientProfileDefinitionInstance) bundle.getParcelable(ARG_PATIENT_PROFILE_DEFINITION_INSTANCE);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<PatientProfileDefinitionInstance> getPatientProfileDefinitionInstance(final Intent intent) {
        return getPatientProfileDefinitionInstance(getArgBundle(intent));
    }

    /**
     * Non-chaining Intent adder for the main URL; a separate key holds the alternate URL.
     */
    public static void addUrl(final Intent intent, final String url) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addUrl(bundle, url));
    }

    /**
     * Stores the URL string as given, with no parsing or checks; a null URL reads back as absent.
     */
    public static Bundle addUrl(final Bundle bundle, final String url) {
        bundle.putString(ARG_URL, url);
        return bundle;
    }

    public static Optional<String> getUrl(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_URL)) {
            return Optional.fromNullable(bundle.getString(ARG_URL));
        }
        return Optional.absent();
    }

    public static Optional<String> getUrl(final Intent intent) {
        return getUrl(getArgBundle(intent));
    }

    /**
     * Only the Intent form is public for the alternate URL, title and HTML, so these three can be
     * set and read only through intents.
     */
    public static void addAltUrl(final Intent intent, final String url) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addAltUrl(bundle, url));
    }

    /**
     * Writes under ARG_ALT_URL, separate from ARG_URL, so setting one URL never replaces the
     * other.
     */
    private static Bundle addAltUrl(final Bundle bundle, final String url) {
        bundle.putString(ARG_ALT_URL, url);
        return bundle;
    }

    private static Optional<String> getAltUrl(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_ALT_URL)) {
            return Optional.fromNullable(bundle.getString(ARG_ALT_URL));
        }
        return Optional.absent();
    }

    public static Optional<String> getAltUrl(final Intent intent) {
        return getAltUrl(getArgBundle(intent));
    }

    /**
     * The whole HTML string goes into the bundle as is, with no size limit enforced here.
     */
    public static void addHTML(final Intent intent, final String html) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addHTML(bundle, html));
    }

    private static Bundle addHTML(final Bundle bundle, final String html) {
        bundle.putString(ARG_HTML, html);
        return bundle;
    }

    /**
     * Private Bundle reader used only by the public Intent overload below.
     */
    private static Optional<String> getHTML(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_HTML)) {
            return Optional.fromNullable(bundle.getString(ARG_HTML));
        }
        return Optional.absent();
    }

    public static Optional<String> getHTML(final Intent intent) {
        return getHTML(getArgBundle(intent));
    }

    /**
     * Title string for the target screen; a null title is stored and later reads back as absent.
     */
    public static void addTitle(final Intent intent, final String title) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addTitle(bundle, title));
    }

    private static Bundle addTitle(final Bundle bundle, final String title) {
        bundle.putString(ARG_TITLE, title);
        return bundle;
    }

    private static Optional<String> getTitle(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TITLE)) {
            return Optional.fromNullable(bundle.getString(ARG_TITLE));
        }
        return Optional.absent();
    }

    public static Optional<String> getTitle(final Intent intent) {
        return getTitle(getArgBundle(intent));
    }

    /**
     * Chaining Intent adder for a Task; a null task still creates the argument bundle but writes
     * no key.
     */
    public static Intent addTask(final Intent intent, final Task task) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addTask(bundle, task));
    }

    /**
     * A null task leaves any earlier task under this key unchanged.
     */
    public static Bundle addTask(final Bundle bundle, final Task task) {
        if (task != null) {
            bundle.putParcelable(ARG_TASK, task);
        }
        return bundle;
    }

    public static Optional<Task> getTask(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TASK)) {
            // getParcelable's result is assigned straight to a Task variable with no explicit
            // cast; a null result gives absent.
            Task task = bundle.getParcelable(ARG_TASK);
            return Optional.fromNullable(task);
        }
        return Optional.absent();
    }

    public static Optional<Task> getTask(final Intent intent) {
        return getTask(getArgBundle(intent));
    }

    /**
     * Bundle-only adder; a null user writes nothing and keeps any earlier value.
     */
    public static Bundle addUser(final Bundle bundle, final User user) {
        if (user != null) {
            bundle.putParcelable(ARG_USER, user);
        }
        return bundle;
    }

    public static Optional<User> getUser(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_USER)) {
            return Optional.fromNullable(bundle.<User>getParcelable(ARG_USER));
        }
        return Optional.absent();
    }

    /**
     * The throwable is stored with putSerializable, so it is kept as a Serializable and not as a
     * Parcelable. A null throwable writes nothing.
     */
    public static Bundle addThrowable(final Bundle bundle, final Throwable throwable) {
        if (throwable != null) {
            bundle.putSerializable(ARG_THROWABLE, throwable);
        }
        return bundle;
    }

    public static Optional<Throwable> getThrowable(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_THROWABLE)) {
            // Casts the Serializable read back to Throwable, which holds because addThrowable is
            // the writer here and stores only Throwable values.
            return Optional.fromNullable((Throwable) bundle.getSerializable(ARG_THROWABLE));
        }
        return Optional.absent();
    }

    /**
     * Chaining Intent adder; a null flag still makes sure the argument bundle exists but stores no
     * flag.
     */
    public static Intent addFromNotificationBoolean(final Intent intent, final Boolean fromNotificationBoolean) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addFromNotificationBoolean(bundle, fromNotificationBoolean));
    }

    /**
     * Skips null so that unboxing into putBoolean cannot throw; an earlier value stays in that
     * case.
     */
    private static Bundle addFromNotificationBoolean(final Bundle bundle, final Boolean fromNotificationBoolean) {
        if (fromNotificationBoolean != null) {
            bundle.putBoolean(ARG_FROM_NOTIFICATION, fromNotificationBoolean);
        }
        return bundle;
    }

    /**
     * Present with true or false whenever the key exists; absent only when it was never written or
     * the bundle is null.
     */
    private static Optional<Boolean> getFromNotificationBoolean(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_FROM_NOTIFICATION)) {
            return Optional.fromNullable(bundle.getBoolean(ARG_FROM_NOTIFICATION));
        }
        return Optional.absent();
    }

    public static Optional<Boolean> getFromNotificationBoolean(final Intent intent) {
        return getFromNotificationBoolean(getArgBundle(intent));
    }

    /**
     * Takes a primitive int, so there is no null case and every call writes the key.
     */
    public static Intent addNotificationId(final Intent intent, final int notificationId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addNotificationId(bundle, notificationId));
    }

    private static Bundle addNotificationId(final Bundle bundle, final int notificationId) {
        bundle.putInt(ARG_NOTIFICATION_ID, notificationId);
        return bundle;
    }

    /**
     * containsKey is checked first because getInt returns 0 for a missing key. That is how a
     * stored id of 0 comes back as Optional.of(0), while no id gives absent.
     */
    private static Optional<Integer> getNotificationId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_NOTIFICATION_ID)) {
            return Optional.fromNullable(bundle.getInt(ARG_NOTIFICATION_ID));
        }
        return Optional.absent();
    }

    public static Optional<Integer> getNotificationId(final Intent intent) {
        return getNotificationId(getArgBundle(intent));
    }

    /**
     * Bundle-only adder and getter pair for the access code; a null code is stored and reads back
     * as absent.
     */
    public static Bundle addAccessCode(final Bundle bundle, final String accessCode) {
        bundle.putString(ARG_ACCESS_CODE, accessCode);
        return bundle;
    }

    public static Optional<String> getAccessCode(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_ACCESS_CODE)) {
            return Optional.fromNullable(bundle.getString(ARG_ACCESS_CODE));
        }
        return Optional.absent();
    }

    /**
     * Chaining Intent adder for the token string; the getters below read it from either an intent
     * or a bundle.
     */
    public static Intent addTwilioToken(final Intent intent, final String twilioToken) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addTwilioToken(bundle, twilioToken));
    }

    /**
     * Stores the token string as given; a null token makes the getter return absent.
     */
    public static Bundle addTwilioToken(final Bundle bundle, final String twilioToken) {
        bundle.putString(ARG_TWILIO_TOKEN, twilioToken);
        return bundle;
    }

    public static Optional<String> getTwilioToken(final Intent intent) {
        return getTwilioToken(getArgBundle(intent));
    }

    public static Optional<String> getTwilioToken(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TWILIO_TOKEN)) {
            return Optional.fromNullable(bundle.getString(ARG_TWILIO_TOKEN));
        }
        return Optional.absent();
    }

    /**
     * Chaining Intent adder for the room id, stored apart from the token so each can be read
     * alone.
     */
    public static Intent addTwilioRoomId(final Intent intent, final String roomId) {
        Bundle bundle = ensureArgBundlePresent(intent);
        return setArgBundle(intent, addTwilioRoomId(bundle, roomId));
    }

    public static Bundle addTwilioRoomId(final Bundle bundle, final String roomId) {
        bundle.putString(ARG_TWILIO_ROOM_ID, roomId);
        return bundle;
    }

    public static Optional<String> getTwilioRoomId(final Intent intent) {
        return getTwilioRoomId(getArgBundle(intent));
    }

    /**
     * Absent when the bundle is null, the key is missing, or the stored room id is null.
     */
    public static Optional<String> getTwilioRoomId(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TWILIO_ROOM_ID)) {
            return Optional.fromNullable(bundle.getString(ARG_TWILIO_ROOM_ID));
        }
        return Optional.absent();
    }

    /**
     * Stores the coordinate as a JSON string, not as a Parcelable, with latitude and longitude
     * under the JSON_LAT and JSON_LON names. For example, LatLng(12.5, -3.25) becomes
     * {"lat":12.5,"lon":-3.25}.
     */
    private static Bundle addLatLng(final Bundle bundle, final LatLng latlng) {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json rejects NaN and infinite doubles with a JSONException, and a null latlng
            // throws NullPointerException here; both are caught below.
            jsonObject.put(JSON_LAT, latlng.latitude);
            jsonObject.put(JSON_LON, latlng.longitude);
            bundle.putString(ARG_LATLNG,
                    jsonObject.toString());
        } catch (Exception e) {
            // On failure the error is logged, the bundle is returned with no ARG_LATLNG change,
            // and any earlier coordinate stays in place.
            Timber.e(e, "Failure to serialize latlon");
        }
        return bundle;
    }

    /**
     * Parses the JSON string written by addLatLng and builds a new LatLng from its two numbers.
     * Any parse failure, a null string, or a missing lat or lon field is logged and gives absent.
     */
    private static Optional<LatLng> getLatLng(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_LATLNG)) {
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString(ARG_LATLNG));
                // The freshly built LatLng is never null, so on this path the Optional is always
                // present.
                return Optional.fromNullable(new LatLng(jsonObject.getDouble(JSON_LAT), jsonObject.getDouble(JSON_LON)));
            } catch (Exception ex) {
                Timber.e(ex, "Failure to read latlon");
            }
        }
        return Optional.absent();
    }

    /**
     * Non-chaining Intent adder for a TimeCard; a null card writes no key but still creates the
     * argument bundle.
     */
    public static void addTimeCard(final Intent intent, final TimeCard TimeCard) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addTimeCard(bundle, TimeCard));
    }

    /**
     * A null card leaves the bundle unchanged, keeping any card stored earlier.
     */
    public static Bundle addTimeCard(final Bundle bundle, final TimeCard TimeCard) {
        if (TimeCard != null) {
            bundle.putParcelable(ARG_TIME_CARD, TimeCard);
        }
        return bundle;
    }

    /**
     * Absent for a null bundle, a missing key or a null stored card; otherwise the cast card is
     * returned.
     */
    public static Optional<TimeCard> getTimeCard(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_TIME_CARD)) {
            TimeCard appt = (TimeCard) bundle.getParcelable(ARG_TIME_CARD);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    public static Optional<TimeCard> getTimeCard(final Intent intent) {
        return getTimeCard(getArgBundle(intent));
    }

    /**
     * Bundle-only adder for an android.location.Location, stored as a Parcelable; null writes
     * nothing.
     */
    public static Bundle addLocation(final Bundle bundle, final Location Location) {
        if (Location != null) {
            bundle.putParcelable(ARG_LOCATION, Location);
        }
        return bundle;
    }

    /**
     * Cast-and-wrap read of the Location; present only when a non-null Location was stored.
     */
    public static Optional<Location> getLocation(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_LOCATION)) {
            Location appt = (Location) bundle.getParcelable(ARG_LOCATION);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    /**
     * Bundle-only flag; a null Boolean writes nothing, since putBoolean would otherwise have to
     * unbox null.
     */
    public static Bundle addLocationGranted(final Bundle bundle, final Boolean LocationGranted) {
        if (LocationGranted != null) {
            bundle.putBoolean(ARG_LOCATION_GRANTED, LocationGranted);
        }
        return bundle;
    }

    /**
     * getBoolean returns false for a missing key, so the containsKey check is what makes an unset
     * flag absent instead of false.
     */
    public static Optional<Boolean> getLocationGranted(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_LOCATION_GRANTED)) {
            Boolean appt = bundle.getBoolean(ARG_LOCATION_GRANTED);
            return Optional.fromNullable(appt);
        }
        return Optional.absent();
    }

    /**
     * Non-chaining Intent adder for a Survey; a null survey still creates the argument bundle.
     */
    public static void addSurvey(final Intent intent, final Survey survey) {
        Bundle bundle = ensureArgBundlePresent(intent);
        setArgBundle(intent, addSurvey(bundle, survey));
    }

    /**
     * A null survey leaves the bundle unchanged, keeping any survey stored earlier under this key.
     */
    public static Bundle addSurvey(final Bundle bundle, final Survey survey) {
        if (survey != null) {
            bundle.putParcelable(ARG_SURVEY, survey);
        }
        return bundle;
    }

    /**
     * Reads the survey with getParcelable and no explicit cast; absent when the bundle, the key or
     * the stored value is missing.
     */
    public static Optional<Survey> getSurvey(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_SURVEY)) {
            Survey survey = bundle.getParcelable(ARG_SURVEY);
            return Optional.fromNullable(survey);
        }
        return Optional.absent();
    }

    /**
     * Intent form: an intent with no argument bundle passes null to the Bundle getter and gets
     * absent.
     */
    public static Optional<Survey> getSurvey(final Intent intent) {
        return getSurvey(getArgBundle(intent));
    }
}
