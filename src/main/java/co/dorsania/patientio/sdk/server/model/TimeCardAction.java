/*
 * Names the kinds of action a time card update can carry.
 */
package co.dorsania.patientio.sdk.server.model;

public enum TimeCardAction {
    None,
    Checkin,
    Checkout,
    UpdateState
}
