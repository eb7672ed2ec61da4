/*
 * Two interval units, day and month, used by the server model data.
 */
package co.dorsania.patientio.sdk.server.model;

public enum IntervalType {
    DAY,
    MONTH
}
