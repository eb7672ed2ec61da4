/*
 * Wraps a time zone id in a one-field object that is set only through the constructor.
 */
package co.dorsania.patientio.sdk.server.model;

public class TimeZoneBindingModel {

    @SuppressWarnings("unused")
    private String TimeZoneId;

    public TimeZoneBindingModel(String timeZoneId) {
        TimeZoneId = timeZoneId;
    }
}
