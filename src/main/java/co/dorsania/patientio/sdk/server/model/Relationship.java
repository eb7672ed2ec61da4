/*
 * Fixed set of relationship kinds between two people.
 */
package co.dorsania.patientio.sdk.server.model;

public enum Relationship {
    Spouse,
    SignificantOther,
    Grandparent,
    Grandchild,
    Child,
    Mother,
    Father,
    Employee,
    Coworker,
    Other,
}
