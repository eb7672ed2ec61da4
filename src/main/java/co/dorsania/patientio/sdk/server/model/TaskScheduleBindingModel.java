/*
 * Holds a task schedule that the client builds up to send, and can fill itself in two ways. The
 * item lists for the until-complete, treatment and weekly schedule kinds are set directly through
 * setters or built by the two create helpers. Each helper replaces the list it targets and leaves
 * the other two as they were. hasErrors then checks that at least one of the three lists has an
 * item.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;
import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskScheduleBindingModel {

    @SuppressWarnings("unused")
    private String Note;

    @SuppressWarnings("unused")
    private String TaskId;

    @SuppressWarnings("unused")
    private TaskSchedule.TaskClass TaskClass;

    @SuppressWarnings("unused")
    private Double Target;

    @SuppressWarnings("unused")
    private List<UntilCompleteTaskScheduleItemBindingModel> UntilCompleteTaskScheduleItems;

    @SuppressWarnings("unused")
    private List<TreatmentTaskScheduleItemBindingModel> TreatmentTaskScheduleItems;

    @SuppressWarnings("unused")
    private List<WeeklyTaskScheduleItemBindingModel> WeeklyTaskScheduleItems;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    @SuppressWarnings("unused")
    public void setTaskClass(TaskSchedule.TaskClass taskClass) {
        TaskClass = taskClass;
    }

    @SuppressWarnings("unused")
    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    @SuppressWarnings("unused")
    public void setTreatmentTaskScheduleItems(List<TreatmentTaskScheduleItemBindingModel> treatmentTaskScheduleItems) {
        TreatmentTaskScheduleItems = treatmentTaskScheduleItems;
    }

    @SuppressWarnings("unused")
    public void setWeeklyTaskScheduleItems(List<WeeklyTaskScheduleItemBindingModel> weeklyTaskScheduleItems) {
        WeeklyTaskScheduleItems = weeklyTaskScheduleItems;
    }

    @SuppressWarnings("unused")
    public void setUntilCompleteTaskScheduleItems(List<UntilCompleteTaskScheduleItemBindingModel> untilCompleteTaskScheduleItems) {
        UntilCompleteTaskScheduleItems = untilCompleteTaskScheduleItems;
    }

    public Double getTarget() {
        return Target;
    }

    public void setTarget(Double target) {
        Target = target;
    }

    /**
     * Returns true only when all three item lists are null or empty. For example, a weekly list of
     * two items with the other lists null gives false. A schedule with every list set to an empty
     * ArrayList gives true.
     */
    public boolean hasErrors() {
        boolean result = false;
        // An empty list and a null list count the same, so clearing a kind with either value is
        // treated identically.
        boolean untilCompleteEmpty = UntilCompleteTaskScheduleItems == null || UntilCompleteTaskScheduleItems.size() == 0;
        boolean weeklyEmpty = WeeklyTaskScheduleItems == null || WeeklyTaskScheduleItems.size() == 0;
        boolean treatmentEmpty = TreatmentTaskScheduleItems == null || TreatmentTaskScheduleItems.size() == 0;
        if(untilCompleteEmpty && weeklyEmpty && treatmentEmpty)
            result = true;
        return result;
    }

    /**
     * Builds one weekly item for each entry in daysOfWeek and replaces any earlier weekly list. It
     * does not append to it. Entries are kept in order and duplicates are not removed, so [MONDAY,
     * MONDAY] yields two Monday items. An empty list sets an empty weekly list, and a null list
     * throws NullPointerException at the loop.
     */
    public void createWeeklyTaskScheduleBindingModels(List<WeeklyTaskScheduleItem.IsoDayOfWeek> daysOfWeek){
        ArrayList<WeeklyTaskScheduleItemBindingModel> weeklyTaskScheduleItemBindingModels = new ArrayList<>();
        for(WeeklyTaskScheduleItem.IsoDayOfWeek day:daysOfWeek){
            WeeklyTaskScheduleItemBindingModel weeklyTaskScheduleItemBindingModel = new WeeklyTaskScheduleItemBindingModel();
            // Every generated item runs from the schedule start with no stop. It has no time or
            // time period, so only the day distinguishes the items.
            weeklyTaskScheduleItemBindingModel.setStartType(WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.ON_SCHEDULE_START);
            weeklyTaskScheduleItemBindingModel.setStopType(WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.NO_STOP);
            weeklyTaskScheduleItemBindingModel.setScheduledTimePeriod(null);
            weeklyTaskScheduleItemBindingModel.setDayOfWeek(day);
            weeklyTaskScheduleItemBindingModel.setScheduledTime(null);
            weeklyTaskScheduleItemBindingModels.add(weeklyTaskScheduleItemBindingModel);
        }
        setWeeklyTaskScheduleItems(weeklyTaskScheduleItemBindingModels);
    }

    /**
     * Replaces the until-complete list with exactly one item that repeats every interval units of
     * taskSchedulePeriod. The int is boxed into the Integer setter.
     */
    public void createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod taskSchedulePeriod, int interval){
        UntilCompleteTaskScheduleItemBindingModel untilCompleteTaskScheduleItemBindingModel = new UntilCompleteTaskScheduleItemBindingModel();
        // NONE units are paired with null counts and dates for both expiration and start. This
        // gives an item with no start offset and no expiry.
        untilCompleteTaskScheduleItemBindingModel.setExpirationPeriodUnits(UntilCompleteTaskScheduleItemBindingModel.PeriodUnits.NONE);
        untilCompleteTaskScheduleItemBindingModel.setExpirationNumberOfPeriods(null);
        untilCompleteTaskScheduleItemBindingModel.setExpirationDate(null);
        untilCompleteTaskScheduleItemBindingModel.setStartDate(null);
        untilCompleteTaskScheduleItemBindingModel.setStartPeriodUnits(UntilCompleteTaskScheduleItemBindingModel.PeriodUnits.NONE);
        untilCompleteTaskScheduleItemBindingModel.setStartNumberOfPeriods(null);
        untilCompleteTaskScheduleItemBindingModel.setRepetitionPeriod(taskSchedulePeriod);
        untilCompleteTaskScheduleItemBindingModel.setRepetitionInterval(interval);
        // The singleton is copied into an ArrayList so the stored list can be modified later,
        // since Collections.singletonList is fixed-size.
        setUntilCompleteTaskScheduleItems(new ArrayList<>(Collections.singletonList(untilCompleteTaskScheduleItemBindingModel)));
    }
}
