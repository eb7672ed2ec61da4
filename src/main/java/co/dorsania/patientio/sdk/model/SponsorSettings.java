package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

public class SponsorSettings extends Data {

    private static final String JSON_MASK_SPONSOR_PATIENT_ID = "JSON_MASK_SPONSOR_PATIENT_ID";
    private static final String JSON_HIDE_CARE_TEAM = "JSON_HIDE_CARE_TEAM";
    private static final String JSON_SEND_TASK_COUNT_EMAIL_REMINDERS = "JSON_SEND_TASK_COUNT_EMAIL_REMINDERS";
    private static final String JSON_SEND_TASK_COUNT_PUSH_REMINDERS = "JSON_SEND_TASK_COUNT_PUSH_REMINDERS";
    private static final String JSON_DISABLE_APPOINTMENTS_UI = "JSON_DISABLE_APPOINTMENTS_UI";
    private static final String JSON_MESSAGING_ENABLED = "JSON_MESSAGING_ENABLED";
    private static final String JSON_USER_TIMECARD_ENABLED = "JSON_USER_TIMECARD_ENABLED";
    private static final String JSON_TIMECARD_REQUIRES_SIGNATURE = "JSON_TIMECARD_REQUIRES_SIGNATURE";
    private static final String JSON_PATIENT_CARE_PLANS_ENABLED = "JSON_PATIENT_CARE_PLANS_ENABLED";
    private static final String JSON_CARE_GIVER_READ_RECEIPTS_ENABLED = "JSON_CARE_GIVER_READ_RECEIPTS_ENABLED";
    private static final String JSON_PATIENT_READ_RECEIPTS_ENABLED = "JSON_PATIENT_READ_RECEIPTS_ENABLED";
    private static final String JSON_PATIENT_VIDEO_CALLING_ENABLED = "JSON_PATIENT_VIDEO_CALLING_ENABLED";

    private Boolean mMaskSponsorPatientId;
    private Boolean mHideCareTeam;
    private Boolean mSendTaskCountEmailReminders;
    private Boolean mSendTaskCountPushReminders;
    private Boolean mDisableAppointmentsUI;
    private Boolean mMessagingEnabled;
    private Boolean mUserTimeCardEnabled;
    private Boolean mTimeCardRequiresSignature;
    private Boolean mPatientCarePlansUIEnabled;
    private Boolean mCareGiverReadReceiptsEnabled;
    private Boolean mPatientCanViewReadReceiptsEnabled;
    private Boolean mVideoCallingEnabled;

    public SponsorSettings() {
    }

    public SponsorSettings(SponsorSettings src) {
        JSONUtils.jsonableCopy(src, this);
    }

    public Boolean getMaskSponsorPatientId() {
        return mMaskSponsorPatientId;
    }

    public void setMaskSponsorPatientId(Boolean maskSponsorPatientId) {
        mMaskSponsorPatientId = maskSponsorPatientId;
    }

    public Boolean getHideCareTeam() {
        return mHideCareTeam;
    }

    public void setHideCareTeam(Boolean hideCareTeam) {
        mHideCareTeam = hideCareTeam;
    }

    public Boolean getSendTaskCountEmailReminders() {
        return mSendTaskCountEmailReminders;
    }

    public void setSendTaskCountEmailReminders(Boolean sendTaskCountEmailReminders) {
        mSendTaskCountEmailReminders = sendTaskCountEmailReminders;
    }

    public Boolean getSendTaskCountPushReminders() {
        return mSendTaskCountPushReminders;
    }

    public void setSendTaskCountPushReminders(Boolean sendTaskCountPushReminders) {
        mSendTaskCountPushReminders = sendTaskCountPushReminders;
    }

    public Boolean getDisableAppointmentsUI() {
        return mDisableAppointmentsUI;
    }

    public void setDisableAppointmentsUI(Boolean disableAppointmentsUI) {
        mDisableAppointmentsUI = disableAppointmentsUI;
    }

    public Boolean getMessagingEnabled() {
        return mMessagingEnabled != null && mMessagingEnabled;
    }

    public void setMessagingEnabled(Boolean messagingEnabled) {
        mMessagingEnabled = messagingEnabled;
    }

    public Boolean getUserTimeCardEnabled() {
        return mUserTimeCardEnabled;
    }

    public void setUserTimeCardEnabled(Boolean userTimeCardEnabled) {
        mUserTimeCardEnabled = userTimeCardEnabled;
    }

    public Boolean getTimeCardRequiresSignature() {
        return mTimeCardRequiresSignature;
    }

    public void setTimeCardRequiresSignature(Boolean timeCardRequiresSignature) {
        mTimeCardRequiresSignature = timeCardRequiresSignature;
    }

    public Boolean getPatientCarePlansUIEnabled() {
        return mPatientCarePlansUIEnabled == null ? false : mPatientCarePlansUIEnabled;
    }

    public void setPatientCarePlansUIEnabled(Boolean patientCarePlansUIEnabled) {
        mPatientCarePlansUIEnabled = patientCarePlansUIEnabled;
    }

    public Boolean getCareGiverReadReceiptsEnabled() {
        return mCareGiverReadReceiptsEnabled;
    }

    public void setCareGiverReadReceiptsEnabled(Boolean careGiverReadReceiptsEnabled) {
        mCareGiverReadReceiptsEnabled = careGiverReadReceiptsEnabled;
    }

    public Boolean getPatientCanViewReadReceiptsEnabled() {
        return mPatientCanViewReadReceiptsEnabled;
    }

    public void setPatientCanViewReadReceiptsEnabled(Boolean patientCanViewReadReceiptsEnabled) {
        mPatientCanViewReadReceiptsEnabled = patientCanViewReadReceiptsEnabled;
    }

    public Boolean getVideoCallingEnabled() {
        return mVideoCallingEnabled;
    }

    public void setVideoCallingEnabled(Boolean videoCallingEnabled) {
        mVideoCallingEnabled = videoCallingEnabled;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        try {
            object.putOpt(JSON_MASK_SPONSOR_PATIENT_ID, mMaskSponsorPatientId);
            object.putOpt(JSON_HIDE_CARE_TEAM, mHideCareTeam);
            object.putOpt(JSON_SEND_TASK_COUNT_EMAIL_REMINDERS, mSendTaskCountEmailReminders);
            object.putOpt(JSON_SEND_TASK_COUNT_PUSH_REMINDERS, mSendTaskCountPushReminders);
            object.putOpt(JSON_DISABLE_APPOINTMENTS_UI, mDisableAppointmentsUI);
            object.putOpt(JSON_MESSAGING_ENABLED, mMessagingEnabled);
            object.putOpt(JSON_USER_TIMECARD_ENABLED, mUserTimeCardEnabled);
            object.putOpt(JSON_TIMECARD_REQUIRES_SIGNATURE, mTimeCardRequiresSignature);
            object.putOpt(JSON_PATIENT_CARE_PLANS_ENABLED, mPatientCarePlansUIEnabled);
            object.putOpt(JSON_CARE_GIVER_READ_RECEIPTS_ENABLED, mCareGiverReadReceiptsEnabled);
            object.putOpt(JSON_PATIENT_READ_RECEIPTS_ENABLED, mPatientCanViewReadReceiptsEnabled);
            object.putOpt(JSON_PATIENT_VIDEO_CALLING_ENABLED, mVideoCallingEnabled);
        } catch (Exception ex) {
            Timber.e(ex, "Exception in toJSONObject");
        }

        return object;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mMaskSponsorPatientId = obj.optBoolean(JSON_MASK_SPONSOR_PATIENT_ID);
        mHideCareTeam = obj.optBoolean(JSON_HIDE_CARE_TEAM);
        mSendTaskCountEmailReminders = obj.optBoolean(JSON_SEND_TASK_COUNT_EMAIL_REMINDERS);
        mSendTaskCountPushReminders = obj.optBoolean(JSON_SEND_TASK_COUNT_PUSH_REMINDERS);
        mDisableAppointmentsUI = obj.optBoolean(JSON_DISABLE_APPOINTMENTS_UI);
        mMessagingEnabled = obj.optBoolean(JSON_MESSAGING_ENABLED);
        mUserTimeCardEnabled = obj.optBoolean(JSON_USER_TIMECARD_ENABLED);
        mTimeCardRequiresSignature = obj.optBoolean(JSON_TIMECARD_REQUIRES_SIGNATURE);
        mPatientCarePlansUIEnabled = obj.optBoolean(JSON_PATIENT_CARE_PLANS_ENABLED);
        mCareGiverReadReceiptsEnabled = obj.optBoolean(JSON_CARE_GIVER_READ_RECEIPTS_ENABLED);
        mPatientCanViewReadReceiptsEnabled = obj.optBoolean(JSON_PATIENT_READ_RECEIPTS_ENABLED);
        mVideoCallingEnabled = obj.optBoolean(JSON_PATIENT_VIDEO_CALLING_ENABLED);
    }

    public static final Parcelable.Creator<SponsorSettings> CREATOR = new Parcelable.Creator<SponsorSettings>() {
        @Override
        public SponsorSettings createFromParcel(Parcel in) {
            return new SponsorSettings(in);
        }

        @Override
        public SponsorSettings[] newArray(int size) {
            return new SponsorSettings[size];
        }
    };

    public SponsorSettings(Parcel in) {
        super(in);
    }
}
