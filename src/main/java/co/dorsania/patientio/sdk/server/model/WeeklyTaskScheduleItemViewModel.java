/*
 * Holds one weekly schedule item as read from the server and converts it into the app's
 * WeeklyTaskScheduleItem.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import org.joda.time.LocalDateTime;

public class WeeklyTaskScheduleItemViewModel {

    private String Id;

    private WeeklyTaskScheduleItem.IsoDayOfWeek DayOfWeek;

    private LocalDateTime ScheduledTime;

    private String ScheduledTimePeriod;

    private WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType StartType;

    private WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType StopType;

    /**
     * Copies every field one to one, nulls included, with Id becoming the item's
     * WeeklyTaskScheduleItemId; nothing is checked or defaulted.
     */
    public WeeklyTaskScheduleItem createWeeklyTaskScheduleItem() {
        WeeklyTaskScheduleItem scheduleItem = new WeeklyTaskScheduleItem();

        scheduleItem.setWeeklyTaskScheduleItemId(Id);
        scheduleItem.setDayOfWeek(DayOfWeek);
        scheduleItem.setStartType(StartType);
        scheduleItem.setStopType(StopType);
        scheduleItem.setScheduledTime(ScheduledTime);
        scheduleItem.setScheduledTimePeriod(ScheduledTimePeriod);

        return scheduleItem;
    }
}
