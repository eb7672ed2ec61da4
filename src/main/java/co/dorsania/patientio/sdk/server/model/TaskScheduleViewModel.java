/*
 * Converts a received task schedule into the SDK TaskSchedule. Scalar fields are copied straight
 * across. The assigned survey and task, and each item in the three schedule lists, are converted
 * by their own view models' create methods.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.TreatmentTaskScheduleItem;
import co.dorsania.patientio.sdk.model.UntilCompleteTaskScheduleItem;
import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import java.util.ArrayList;
import java.util.List;

public class TaskScheduleViewModel {
    @SuppressWarnings("unused")
    private AssignedSurveyReadModel AssignedSurvey;
    @SuppressWarnings("unused")
    private TaskViewModel AssignedTask;
    @SuppressWarnings("unused")
    private TaskSchedule.TaskClass AssignedTaskClass;
    @SuppressWarnings("unused")
    private Boolean HasHadTreatmentTaskScheduleItems;
    @SuppressWarnings("unused")
    private Boolean HasHadWeeklyTaskScheduleItems;
    @SuppressWarnings("unused")
    private Boolean HashHadUntilCompleteTaskScheduleItems;
    @SuppressWarnings("unused")
    private String Id;
    @SuppressWarnings("unused")
    private String Note;
    @SuppressWarnings("unused")
    private double Target;
    @SuppressWarnings("unused")
    private List<TreatmentTaskScheduleItemViewModel> TreatmentScheduleItems;
    @SuppressWarnings("unused")
    private List<UntilCompleteTaskScheduleItemViewModel> UntilCompleteTaskScheduleItems;
    @SuppressWarnings("unused")
    private List<WeeklyTaskScheduleItemViewModel> WeeklyScheduleItems;

    /**
     * Returns a new TaskSchedule on each call and does not change this object.
     */
    public TaskSchedule createTaskSchedule() {
        TaskSchedule taskSchedule = new TaskSchedule();
        // A missing survey or task leaves the matching TaskSchedule property unset rather than
        // calling create on null.
        if(AssignedSurvey != null)
            taskSchedule.setAssignedSurvey(AssignedSurvey.createAssignedSurvey());
        if(AssignedTask != null)
            taskSchedule.setAssignedTask(AssignedTask.createTask());
        taskSchedule.setAssignedTaskClass(AssignedTaskClass);
        // The three Boolean flags are passed as objects, so a null here stays null in the
        // TaskSchedule.
        taskSchedule.setHasHadTreatmentTaskScheduleItems(HasHadTreatmentTaskScheduleItems);
        taskSchedule.setHasHadWeeklyTaskScheduleItems(HasHadWeeklyTaskScheduleItems);
        taskSchedule.setHashHadUntilCompleteTaskScheduleItems(HashHadUntilCompleteTaskScheduleItems);
        taskSchedule.setId(Id);
        taskSchedule.setNote(Note);
        // Target is a primitive double, so a value that was never set arrives as 0.0.
        taskSchedule.setTarget(Target);

        //Treatment Schedule Items
        if(TreatmentScheduleItems != null && TreatmentScheduleItems.size() > 0) {
            List<TreatmentTaskScheduleItem> treatmentTaskScheduleItems = new ArrayList<>();
            // Items are converted in list order, one output item per input item.
            for(TreatmentTaskScheduleItemViewModel ttsivm : TreatmentScheduleItems) {
                treatmentTaskScheduleItems.add(ttsivm.createTreatmentTaskScheduleItem());
            }
            taskSchedule.setTreatmentScheduleItems(treatmentTaskScheduleItems);
        }

        //Until Complete Schedule Items
        if(UntilCompleteTaskScheduleItems != null && UntilCompleteTaskScheduleItems.size() > 0) {
            List<UntilCompleteTaskScheduleItem> untilCompleteTaskScheduleItems = new ArrayList<>();
            for(UntilCompleteTaskScheduleItemViewModel uctsivm : UntilCompleteTaskScheduleItems) {
                untilCompleteTaskScheduleItems.add(uctsivm.createUntilCompleteTaskScheduleItem());
            }
            taskSchedule.setUntilCompleteTaskScheduleItems(untilCompleteTaskScheduleItems);
        }

        //WeeklyScheduleItems
        if(WeeklyScheduleItems != null && WeeklyScheduleItems.size() > 0) {
            List<WeeklyTaskScheduleItem> weeklyTaskScheduleItems = new ArrayList<>();
            for(WeeklyTaskScheduleItemViewModel wtsivm : WeeklyScheduleItems) {
                weeklyTaskScheduleItems.add(wtsivm.createWeeklyTaskScheduleItem());
            }
            taskSchedule.setWeeklyScheduleItems(weeklyTaskScheduleItems);
        }

        return taskSchedule;

    }
}
