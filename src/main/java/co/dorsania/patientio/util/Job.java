/*
 * Declares one start method for a unit of work that its caller begins.
 */
package co.dorsania.patientio.util;

public interface Job {

    void start();

}
