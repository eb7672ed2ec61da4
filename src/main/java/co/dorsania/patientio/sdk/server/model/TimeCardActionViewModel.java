/*
 * Converts one punch on a time card into the SDK TimeCardAction, adjusting time and location as it
 * goes.
 */
package co.dorsania.patientio.sdk.server.model;

import android.util.Pair;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;

public class TimeCardActionViewModel {

    @SuppressWarnings("unused")
    private Instant ActionTime;
    @SuppressWarnings("unused")
    private String Note;
    @SuppressWarnings("unused")
    private String SignatureUri;
    @SuppressWarnings("unused")
    private Double Latitude;
    @SuppressWarnings("unused")
    private Double Longitude;
    @SuppressWarnings("unused")
    private Double LocationAccuracyMeters;

    public co.dorsania.patientio.sdk.model.TimeCardAction createTimeCardAction() {
        co.dorsania.patientio.sdk.model.TimeCardAction punch = new co.dorsania.patientio.sdk.model.TimeCardAction();
        // The instant is turned into local wall-clock time in the device's default zone, so the
        // same instant reads differently on devices in different zones.
        if(ActionTime != null)
            punch.setPunchTime(new LocalDateTime(ActionTime, DateTimeZone.getDefault()));
        // Location is set only when latitude, longitude and accuracy are all present. If any one
        // is missing, the other two are dropped as well.
        if(Latitude != null && Longitude != null && LocationAccuracyMeters != null) {
            punch.setLocationAccuracy(LocationAccuracyMeters);
            punch.setLatLon(new Pair<>(Latitude, Longitude));
        }
        punch.setNote(Note);
        punch.setSignatureUri(SignatureUri);
        return punch;
    }
}
