/*
 * Holds a time card update result: the record id and the action type applied.
 */
package co.dorsania.patientio.sdk.server.model;

public class TimeCardUpdateResponse {
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String Id;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public TimeCardAction ActionType;
}
