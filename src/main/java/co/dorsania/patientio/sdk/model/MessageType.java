/*
 * Enumerates two message kinds, PUSH and EMAIL.
 */
package co.dorsania.patientio.sdk.model;

public enum MessageType {
    PUSH, EMAIL
}
