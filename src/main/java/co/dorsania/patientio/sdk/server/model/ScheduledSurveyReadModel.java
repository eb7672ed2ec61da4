/*
 * Groups one survey's scheduled tasks into Survey objects, one per scheduled time period. Each
 * task is built by ScheduledTaskViewModel.createTask and filed under a map key made from the
 * caller's key and the task's period. Tasks that share a period are collected in one Survey, which
 * is marked as alerted if any of its tasks caused an alert.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ScheduledSurveyReadModel {
    public String SurveyId;
    public String SurveyName;
    public List<ScheduledTaskViewModel> SurveyScheduledTasks;

    public HashMap<String, Survey> createSurveys(String key) {
        HashMap<String, Survey> surveys = new HashMap<>();
        if (SurveyScheduledTasks != null && SurveyScheduledTasks.size() > 0) {
            for (ScheduledTaskViewModel curTask : SurveyScheduledTasks) {
                try {
                    final Task task = curTask.createTask();
                    // For example, key "s1" and period "Morning" give "s1_Morning"; a task with no
                    // period gives "s1_null", so all such tasks share one entry.
                    Survey newSurvey = surveys.get(String.format("%s_%s", key, task.getScheduledTimePeriod()));

                    if(newSurvey == null) {
                        newSurvey = new Survey();
                        newSurvey.setSurveyId(SurveyId);
                        newSurvey.setSurveyName(SurveyName);
                        // setTasks copies the singletonList into the survey's own list, so later
                        // tasks with the same period are added to it.
                        newSurvey.setTasks(Collections.singletonList(task));
                    }
                    else
                    {
                        List<Task> tasks = newSurvey.getTasks();
                        tasks.add(task);
                    }
                    // The flag is only ever set to true, so a single alerted task marks the whole
                    // period's survey.
                    if(task.isAlerted()) {
                        newSurvey.setHasAlertedTask(true);
                    }
                    surveys.put(String.format("%s_%s", key, task.getScheduledTimePeriod()), newSurvey);
                } catch (Exception e) {
                    Timber.e(e, "Exception in createSurvey");
                }

            }
        } else {
            Timber.d("SurveyScheduledTasks null or empty");
        }
        return surveys;
    }
}
