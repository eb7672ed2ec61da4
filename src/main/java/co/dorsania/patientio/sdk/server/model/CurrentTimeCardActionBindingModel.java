/*
 * Request body for a time-card action on a patient: the patient id and action type are required at
 * construction, while position, accuracy, signature image data URI and note are optional nullable
 * fields set afterwards.
 */
package co.dorsania.patientio.sdk.server.model;

public class CurrentTimeCardActionBindingModel {
    private String PatientId;
    /**
     * Exposed through getAction and setAction, whose names differ from this field's name.
     */
    private TimeCardAction ActionType;
    /**
     * A boxed Float, so an unset coordinate stays null instead of reading 0.0, which is itself a
     * valid position.
     */
    private Float Latitude;
    private Float Longitude;
    private Float LocationAccuracyMeters;
    private String SignatureImageDataUri;
    private String Note;

    public CurrentTimeCardActionBindingModel(String patientId, TimeCardAction action) {
        PatientId = patientId;
        ActionType = action;
    }

    public String getPatientId() {
        return PatientId;
    }

    public void setPatientId(String patientId) {
        this.PatientId = patientId;
    }

    public TimeCardAction getAction() {
        return this.ActionType;
    }

    public void setAction(TimeCardAction action) {
        this.ActionType = action;
    }

    public Float getLatitude() {
        return Latitude;
    }

    public void setLatitude(Float latitude) {
        this.Latitude = latitude;
    }

    public Float getLongitude() {
        return Longitude;
    }

    public void setLongitude(Float longitude) {
        this.Longitude = longitude;
    }

    public Float getLocationAccuracyMeters() {
        return LocationAccuracyMeters;
    }

    public void setLocationAccuracyMeters(Float locationAccuracyMeters) {
        LocationAccuracyMeters = locationAccuracyMeters;
    }

    public String getSignatureImageDataUri() {
        return SignatureImageDataUri;
    }

    public void setSignatureImageDataUri(String signatureImageDataUri) {
        this.SignatureImageDataUri = signatureImageDataUri;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        this.Note = note;
    }
}
