/*
 * Converts one scheduled task from the server into an SDK Task. The Task carries its schedule
 * entry id, task definition, measurement settings, content link, time period, alert flag, outcome
 * and optional survey details. ScheduledSurveyReadModel calls createTask for each task of a survey
 * and groups the results by the time period set here.
 */
package co.dorsania.patientio.sdk.server.model;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.utils.TaskUtils;

import java.util.List;

import timber.log.Timber;

public class ScheduledTaskViewModel {
    private String Id;
    private String TaskId;
    private String TaskName;
    private String TaskDescription;
    private String SponsorId;
    private String CarePlanId;
    private String Note;
    private List<String> TaskTags;
    private Task.MeasurementType TypeOfMeasurement;
    private Task.MeasurementUnit MeasurementUnits;
    private List<String> MeasurementDomain;
    private String GoalNumber;
    private String TaskContentUri;
    private MeasurementViewModel Outcome;
    private String ScheduledTimePeriod;

    private boolean CausedAlert = false;
    public SurveyNodeInformation SurveyInformation;

    public Task createTask() {
        Task result = new Task();
        result.setTaskScheduleId(Id);
        result.setTaskId(TaskId);
        result.setName(TaskName);
        result.setTaskDescription(TaskDescription);
        result.setTaskNote(Note);
        result.setTags(TaskTags);

        result.setMeasurementType(TypeOfMeasurement);
        result.setMeasurementUnit(MeasurementUnits);
        // GoalNumber arrives as text: "7.5" becomes 7.5; an empty value leaves the goal unset, and
        // an unparseable one such as "abc" does too, after a logged warning.
        if (!TextUtils.isEmpty(GoalNumber)) {
            try {
                result.setGoalNumber(Double.parseDouble(GoalNumber));
            } catch (NumberFormatException ex) {
                Timber.w(ex, "NumberFormatException");
            }
        }
        result.setChoices(MeasurementDomain);
        result.setSponsorId(SponsorId);
        result.setCarePlanId(CarePlanId);
        result.setTaskContentURL(TaskContentUri);

        // The content type is derived from the content link by TaskUtils; with no link it is
        // UNKNOWN.
        if(TaskContentUri != null) {
            result.setContentType(TaskUtils.contentTypeForTaskContentURL(TaskContentUri));
        } else {
            result.setContentType(Task.ContentType.UNKNOWN);
        }

        // "-" means no scheduled time period
        if(ScheduledTimePeriod != null && !ScheduledTimePeriod.equals("-")) {
            result.setScheduledTimePeriod(ScheduledTimePeriod);
        }

        result.setIsAlerted(CausedAlert);

        /* Outcome/measurement properties */
        if (Outcome != null) {
            // With an outcome, the state, notes, data and measurement time all come from it;
            // without one, the task is reported as INCOMPLETE.
            result.setState(Outcome.State);
            result.setNotes(Outcome.Notes);
            result.setData(Outcome.MeasurementData);
            result.setMeasurementDateTime(Outcome.MeasurementDateTime);
        } else {
            result.setState(Task.State.INCOMPLETE);
        }

        if(SurveyInformation != null)
        {
            result.setSurveyInfo(SurveyInformation.createSurveyInfo());
        }

        // Every converted task is marked as included in trends, whatever its data.
        result.setIncludedInTrends(true);
        return result;
    }
}
