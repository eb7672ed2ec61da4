/*
 * Contract for an object that holds a selected LocalDate and steps it by day or to today.
 */
package co.dorsania.patientio.interfaces;

import org.joda.time.LocalDate;

public interface IDaySwitcherProvider {
    LocalDate getSelectedDate();
    void setSelectedDate(LocalDate selectedDate);
    void selectPreviousDay();
    void selectNextDay();
    void selectToday();
}
