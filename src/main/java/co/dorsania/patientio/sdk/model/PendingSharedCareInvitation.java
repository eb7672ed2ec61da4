/*
 * Models a shared-care invitation as a Data object that can be written to JSON, rebuilt from it,
 * and carried in a Parcel through CREATOR. The direction and acceptance flags are set only by the
 * two-argument constructor or by fromJSONObject. The code, patient id, title and photo have
 * setters. toJSONObject and fromJSONObject use the same six keys, with the photo nested as its own
 * object through JSONUtils. Both methods log failures through Timber instead of throwing, so
 * callers may get a partial result but never an exception.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

public class PendingSharedCareInvitation extends Data {

    private static final String JSON_OUTGOING = "JSON_OUTGOING";
    private static final String JSON_ACCEPTED = "JSON_ACCEPTED";
    private static final String JSON_INVIATION_CODE = "JSON_INVIATION_CODE";
    private static final String JSON_RECEIVING_PATIENT_ID = "JSON_RECEIVING_PATIENT_ID";
    private static final String JSON_DISPLAY_TITLE = "JSON_DISPLAY_TITLE";
    private static final String JSON_PHOTO = "JSON_PHOTO";

    /**
     * Both flags start false, and this class has no setters for them.
     */
    private boolean mOutgoing = false;
    private boolean mAccepted = false;
    private String mInvitationCode;
    private String mReceivingPatientId;
    private String mDisplayTitle;
    private Photo mPhoto;

    public PendingSharedCareInvitation() {
    }

    private PendingSharedCareInvitation(Parcel in) {
        super(in);
    }

    public PendingSharedCareInvitation(PendingSharedCareInvitation from) {
        JSONUtils.jsonableCopy(from, this);
    }

    public PendingSharedCareInvitation(boolean outGoing, boolean accepted) {
        mOutgoing = outGoing;
        mAccepted = accepted;
    }

    public boolean isOutgoing() {
        return mOutgoing;
    }

    /**
     * Incoming is defined as not outgoing, so an invitation is always exactly one of the two.
     */
    public boolean isIncoming() {
        return !isOutgoing();
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public String getInvitationCode() {
        return mInvitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.mInvitationCode = invitationCode;
    }

    public String getReceivingPatientId() {
        return mReceivingPatientId;
    }

    public void setReceivingPatientId(String receivingPatientId) {
        this.mReceivingPatientId = receivingPatientId;
    }

    public String getDisplayTitle() {
        return mDisplayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.mDisplayTitle = displayTitle;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Photo value) {
        mPhoto = value;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // The boxed flags are always written, while putOpt leaves out any string field that is
            // null.
            obj.putOpt(JSON_OUTGOING, mOutgoing);
            obj.putOpt(JSON_ACCEPTED, mAccepted);
            obj.putOpt(JSON_INVIATION_CODE, mInvitationCode);
            obj.putOpt(JSON_RECEIVING_PATIENT_ID, mReceivingPatientId);
            obj.putOpt(JSON_DISPLAY_TITLE, mDisplayTitle);
            JSONUtils.putJSONableObject(obj, JSON_PHOTO, mPhoto);
        } catch (Exception ex) {
            Timber.e(ex, "Exception in toJSONObject");
        }
        return obj;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A null obj leaves every field as it was.
        if (obj != null) {
            try {
                // Missing keys read back as false for the flags and as empty strings rather than
                // null for the text fields, so a null code or title comes back as "" after a round
                // trip.
                mOutgoing = obj.optBoolean(JSON_OUTGOING);
                mAccepted = obj.optBoolean(JSON_ACCEPTED);
                mInvitationCode = obj.optString(JSON_INVIATION_CODE);
                mReceivingPatientId = obj.optString(JSON_RECEIVING_PATIENT_ID);
                mDisplayTitle = obj.optString(JSON_DISPLAY_TITLE);
                mPhoto = JSONUtils.getJSONableObject(obj, JSON_PHOTO, Photo.class);
            } catch (Exception ex) {
                Timber.e(ex, "Exception in fromJSONObject");
            }
        }
    }

    public static final Parcelable.Creator<PendingSharedCareInvitation> CREATOR
            = new Parcelable.Creator<PendingSharedCareInvitation>() {
        public PendingSharedCareInvitation createFromParcel(Parcel in) {
            return new PendingSharedCareInvitation(in);
        }

        public PendingSharedCareInvitation[] newArray(int size) {
            return new PendingSharedCareInvitation[size];
        }
    };
}
