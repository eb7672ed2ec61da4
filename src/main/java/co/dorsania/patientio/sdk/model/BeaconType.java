/*
 * Four named beacon event kinds, with no fields or behavior of their own.
 */
package co.dorsania.patientio.sdk.model;

public enum BeaconType {
    LOGIN,
    SESSION_STARTED,
    INVITATION_OPENED,
    SESSION_FINISHED
}
