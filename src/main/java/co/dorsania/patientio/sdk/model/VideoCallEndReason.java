/*
 * Lists the outcomes that can be recorded when a video call ends.
 */
package co.dorsania.patientio.sdk.model;

public enum VideoCallEndReason {
    FINISHED_SUCCESSFULLY,
    NO_RESPONSE_FROM_RECIPIENT,
    CANCELED_BY_CALLER,
    REJECTED_BY_RECIPIENT,
    UNKNOWN
}
