/*
 * Carries one until-complete schedule item to send. It describes when the item starts and expires,
 * either by a period count or a date, and how often it repeats. Its values are written only
 * through setters, which TaskScheduleBindingModel uses to build a single item.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;

@SuppressWarnings("unused")
public class UntilCompleteTaskScheduleItemBindingModel {
    /**
     * Expiration and start each have a unit and count form as well as a date form. The boxed
     * Integer fields can be null, which is how TaskScheduleBindingModel leaves a form unused.
     */
    private PeriodUnits ExpirationPeriodUnits;
    private Integer ExpirationNumberOfPeriods;
    private String ExpirationDate;
    private String StartDate;
    private PeriodUnits StartPeriodUnits;
    private Integer StartNumberOfPeriods;
    /**
     * RepetitionInterval is a boxed Integer, so unlike the int passed to the
     * TaskScheduleBindingModel helper it can hold null.
     */
    private Integer RepetitionInterval;
    private UntilCompleteTaskRepetition.TaskSchedulePeriod RepetitionPeriod;

    public void setExpirationPeriodUnits(PeriodUnits expirationPeriodUnits) {
        ExpirationPeriodUnits = expirationPeriodUnits;
    }

    public void setExpirationNumberOfPeriods(Integer expirationNumberOfPeriods) {
        ExpirationNumberOfPeriods = expirationNumberOfPeriods;
    }

    public void setExpirationDate(String expirationDate) {
        ExpirationDate = expirationDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setStartPeriodUnits(PeriodUnits startPeriodUnits) {
        StartPeriodUnits = startPeriodUnits;
    }

    public void setStartNumberOfPeriods(Integer startNumberOfPeriods) {
        StartNumberOfPeriods = startNumberOfPeriods;
    }

    public void setRepetitionPeriod(UntilCompleteTaskRepetition.TaskSchedulePeriod repetitionPeriod) {
        RepetitionPeriod = repetitionPeriod;
    }

    public void setRepetitionInterval(Integer repetitionInterval) {
        RepetitionInterval = repetitionInterval;
    }

    /**
     * Units for the start and expiration counts. TaskScheduleBindingModel uses NONE, together with
     * null counts and dates, to mean no offset or expiry.
     */
    public enum PeriodUnits {
        NONE,
        YEARS,
        MONTHS,
        WEEKS,
        DAYS,
        ALL_DATE_UNITS,
        YEAR_MONTH_DAY,
        HOURS,
        MINUTES,
        SECONDS,
        MILLISECONDS,
        TICKS,
        HOUR_MINUTE_SECOND,
        ALL_TIME_UNITS,
        DATE_AND_TIME,
        ALL_UNITS
    }
}
