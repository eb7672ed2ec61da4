/*
 * Builds one schedule day from the server's day view. A task is kept only when it converts and has
 * a measurement type, and each survey entry is expanded into surveys using its key. Entries that
 * fail are skipped.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class DayOfCareViewModel {

    private LocalDate Date;
    private List<ScheduledTaskViewModel> ScheduledTasks;
    private Map<String, ScheduledSurveyReadModel> Surveys;

    public ScheduleDay createScheduleDay() {

        ScheduleDay sd = new ScheduleDay();

        sd.setDate(Date);

        if (ScheduledTasks != null && ScheduledTasks.size() > 0) {

            List<Task> tasks = new ArrayList<>();

            for(ScheduledTaskViewModel task : ScheduledTasks) {

                Task currentTask = task.createTask();
                // A task is kept only if it converts to non-null and carries a measurement type;
                // if none qualify, the day's tasks stay unset rather than empty.
                if( currentTask != null) {
                    if (currentTask.getMeasurementType() != null) {
                        tasks.add(task.createTask());
                    }
                }
            }

            if (tasks.size() > 0) {
                sd.setTasks(tasks);
            }
        }

        if (Surveys != null && Surveys.size() > 0) {

            Map<String, Survey> surveys = new HashMap<>();

            for (String key : Surveys.keySet()) {

                try {

                    // One entry may yield several surveys, and a later entry overwrites a survey
                    // under the same key. A failure in any entry, including a null value, is
                    // logged and only that entry is skipped.
                    surveys.putAll(Surveys.get(key).createSurveys(key));
                }
                catch (Exception ex) {
                    Timber.e(ex, "Exception parsing survey");
                }
            }

            sd.setSurveys(surveys);
        }

        return sd;
    }
}
