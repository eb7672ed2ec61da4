/*
 * Lists the three orders tasks can be sorted by: name, time or tag.
 */
package co.dorsania.patientio.enums;

public enum TaskSortOrder {
    NAME,
    TIME,
    TAG
}
