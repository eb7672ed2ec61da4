/*
 * Callback that lets a listener allow or refuse stepping to adjacent days and receive the chosen
 * day.
 */
package co.dorsania.patientio.interfaces;

import org.joda.time.LocalDate;

public interface IDaySwitcherListener {
    boolean canSelectPreviousDay(IDaySwitcherProvider provider);
    boolean canSelectNextDay(IDaySwitcherProvider provider);
    void didSelectDay(IDaySwitcherProvider provider, LocalDate day);
}
