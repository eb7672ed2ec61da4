/*
 * Request body for one weekly schedule item, filled field by field through its setters rather than
 * a constructor, so any setter left uncalled keeps its field null. The scheduled time and its
 * period travel as strings, unlike the view model, which reads the time as a LocalDateTime.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

public class WeeklyTaskScheduleItemBindingModel {

    @SuppressWarnings("unused")
    private WeeklyTaskScheduleItem.IsoDayOfWeek DayOfWeek;

    @SuppressWarnings("unused")
    private WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType StartType;

    @SuppressWarnings("unused")
    private WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType StopType;

    /**
     * Stored exactly as given; no format is checked here.
     */
    @SuppressWarnings("unused")
    private String ScheduledTime;

    @SuppressWarnings("unused")
    private String ScheduledTimePeriod;

    public void setDayOfWeek(WeeklyTaskScheduleItem.IsoDayOfWeek dayOfWeek) {
        DayOfWeek = dayOfWeek;
    }

    public void setStartType(WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType startType) {
        StartType = startType;
    }

    public void setStopType(WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType stopType) {
        StopType = stopType;
    }

    public void setScheduledTime(String scheduledTime) {
        ScheduledTime = scheduledTime;
    }

    public void setScheduledTimePeriod(String scheduledTimePeriod) {
        ScheduledTimePeriod = scheduledTimePeriod;
    }
}
