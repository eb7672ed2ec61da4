/*
 * Lists the sex values a model can hold, with UNKNOWN besides MALE and FEMALE.
 */
package co.dorsania.patientio.sdk.model;

public enum Sex {
    MALE,
    FEMALE,
    UNKNOWN
}
