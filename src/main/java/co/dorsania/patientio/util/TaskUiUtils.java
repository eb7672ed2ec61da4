/*
 * Turns SDK tasks, surveys and schedule days into display data: a drawable id for each task or
 * survey, a localized unit label, and short HTML row lines whose optional parts are switched by
 * TaskUiSettings. It also walks a ScheduleDay's task list and survey map together to answer
 * completion questions (all complete, how many incomplete, fraction complete), treating each
 * survey as one item through its task state. updateScheduleDayTask writes an edited task back into
 * both the day's task list and the matching survey, and returns the same day object it was given.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskUiUtils {

    /**
     * A null survey, or one with no head task, falls back to the list icon; otherwise the survey
     * shows whatever icon its head task would get.
     */
    public static int getTaskIconResForSurvey(Survey survey) {
        if (survey != null && survey.getHeadTask().isPresent()) {
            return getTaskIconResForTask(survey.getHeadTask().get());
        }
        return R.drawable.ico_list;
    }

    /**
     * Chooses by measurement type first and looks at the unit only for numeric types. BOOLEAN and
     * CHECKLIST split on whether a content URL is set; with one, the task is treated as
     * instruction content. A numeric task with a null unit skips the unit branch, matches none of
     * the later type checks and ends on the checkmark. So the initial heart value survives only
     * for the two units that leave it untouched in the switch.
     */
    public static int getTaskIconResForTask(Task task) {
        int iconRes = R.drawable.ico_heart;

        Task.MeasurementType measurementType = task.getMeasurementType();
        Task.MeasurementUnit measurementUnit = task.getMeasurementUnit();
        if (measurementType == Task.MeasurementType.BOOLEAN || measurementType == Task.MeasurementType.CHECKLIST) {
            if (TextUtils.isEmpty(task.getTaskContentURL())) {
                // true/false or checklist wrapper task
                iconRes = R.drawable.ico_checkmark;
                if (measurementType == Task.MeasurementType.CHECKLIST) {
                    iconRes = R.drawable.ico_list;
                }
            } else {
                // instruction
                iconRes = R.drawable.ico_education;
            }

        } else if (measurementUnit != null && (measurementType == Task.MeasurementType.NUMERIC || measurementType == Task.MeasurementType.NUMERIC_WITH_GOAL)) {

            if (measurementUnit == Task.MeasurementUnit.WATER_OUNCES || measurementUnit == Task.MeasurementUnit.WATER_MILLILITERS) {
                iconRes = R.drawable.ico_water;
            } else if (measurementUnit == Task.MeasurementUnit.PAIN_SCALE || measurementUnit == Task.MeasurementUnit.NET_PROMOTER_SCORE) {
                iconRes = R.drawable.ico_happy_face;
            } else {
                // The default label sits in the middle of the switch but still runs only for units
                // with no case of their own; its break keeps it from falling into the ruler cases
                // below.
                switch (measurementUnit) {
                    case KILOGRAMS:
                    case POUNDS:
                        iconRes = R.drawable.ico_scale;
                        break;
                    case BEATS_PER_MINUTE:
                        iconRes = R.drawable.ico_pulse;
                        break;
                    case MILLIGRAMS_PER_DECILITRE:
                    case MILLIMETER_MERCURY:
                        // keep the heart icon
                        break;
                    case INTEGER:
                    case DECIMAL:
                    default:
                        iconRes = R.drawable.card_number;
                        break;
                    case FEET:
                    case INCHES:
                    case CENTIMETERS:
                    case KILOMETERS:
                    case MILES:
                    case STEPS:
                        iconRes = R.drawable.ico_ruler;
                        break;
                    case HOURS:
                        iconRes = R.drawable.ico_clock;
                        break;
                    case OXYGEN_SATURATION:
                        iconRes = R.drawable.ico_ecg;
                        break;
                    case DEGREES_FAHRENHEIT:
                    case DEGREES_CELSIUS:
                        iconRes = R.drawable.ico_thermometer;
                        break;
                }
            }
        } else if (measurementType == Task.MeasurementType.MULTIPLE_CHOICE_SINGLE || measurementType == Task.MeasurementType.MULTIPLE_CHOICE_MULTIPLE) {
            iconRes = R.drawable.ico_list;
        } else if (measurementType == Task.MeasurementType.SIGNATURE || measurementType == Task.MeasurementType.STRING) {
            iconRes = R.drawable.ico_pencil;
        } else if (measurementType == Task.MeasurementType.APPOINTMENT || measurementType == Task.MeasurementType.DATE) {
            iconRes = R.drawable.ico_calendar;
        } else if (measurementType == Task.MeasurementType.INTERVAL) {
            iconRes = R.drawable.ico_stopwatch;
        } else if (measurementType == Task.MeasurementType.PHOTO) {
            iconRes = R.drawable.ico_camera;
        } else {
            iconRes = R.drawable.ico_checkmark;
        }

        return iconRes;
    }

    /**
     * Row strings always contain at least the name line, so the result ranges from 1 to 3; extra
     * lines such as tags count only up to the cap.
     */
    public static int getRowLineCountForTask(Task task) {
        return getRowLineCountForTask(task, new TaskUiSettings());
    }

    public static int getRowLineCountForTask(Task task, TaskUiSettings uiSettings) {
        List<String> taskStrings = getTaskRowStrings(task, uiSettings);
        return Math.min(taskStrings.size(), 3);
    }

    public static Spanned getTaskRowString(Task task, int lineIndex) {
        return getTaskRowString(task, lineIndex, new TaskUiSettings());
    }

    public static Spanned getTaskRowString(Task task, int lineIndex, TaskUiSettings uiSettings) {
        String taskName = task != null ? task.getName() : "";
        return getTaskRowString(taskName, task, lineIndex, uiSettings);
    }

    /**
     * An index past the end yields an empty Spanned rather than an exception, so callers can ask
     * for a fixed number of lines. Each line is parsed as HTML, so markup inside task names, notes
     * or tags is rendered, not shown literally.
     */
    public static Spanned getTaskRowString(String taskName, Task task, int lineIndex, TaskUiSettings uiSettings) {
        List<String> taskStrings = getTaskRowStrings(taskName, task, uiSettings);
        return (lineIndex < taskStrings.size()) ? Html.fromHtml(taskStrings.get(lineIndex)) : new SpannedString("");
    }

    /**
     * Returns an empty string for a null task or unit. -1 marks units with no case here, which
     * also yield an empty string instead of a resource lookup. INTEGER and DECIMAL share the
     * generic label.
     */
    public static String getTaskUnitLabel(Context context, Task task) {
        int stringRes = -1;
        if (task == null || task.getMeasurementUnit() == null) {
            return "";
        }
        switch (task.getMeasurementUnit()) {

            case KILOGRAMS:
                stringRes = R.string.S_units_label_kilograms;
                break;
            case POUNDS:
                stringRes = R.string.S_units_label_pounds;
                break;
            case CENTIMETERS:
                stringRes = R.string.S_units_label_centimeters;
                break;
            case INCHES:
                stringRes = R.string.S_units_label_inches;
                break;
            case FEET:
                stringRes = R.string.S_units_label_feet;
                break;
            case HOURS:
                stringRes = R.string.S_units_label_hours;
                break;
            case KILOMETERS:
                stringRes = R.string.S_units_label_kilometers;
                break;
            case MILES:
                stringRes = R.string.S_units_label_miles;
                break;
            case STEPS:
                stringRes = R.string.S_units_label_steps;
                break;
            case WATER_OUNCES:
                stringRes = R.string.S_units_label_ounces;
                break;
            case WATER_MILLILITERS:
                stringRes = R.string.S_units_label_milliliters;
                break;
            case DEGREES_CELSIUS:
                stringRes = R.string.S_units_label_celsius;
                break;
            case DEGREES_FAHRENHEIT:
                stringRes = R.string.S_units_label_fahrenheit;
                break;
            case INTEGER:
            case DECIMAL:
                stringRes = R.string.S_units_label;
                break;
            case MILLIGRAMS_PER_DECILITRE:
                stringRes = R.string.S_units_label_milligrams_per_decilitre;
                break;
            case BEATS_PER_MINUTE:
                stringRes = R.string.S_units_label_bpm;
                break;
            case OXYGEN_SATURATION:
                stringRes = R.string.S_units_label_oxygen_saturation;
                break;
            case MILLIMETER_MERCURY:
                stringRes = R.string.S_units_label_millimeter_mercury;
                break;
            case NET_PROMOTER_SCORE:
                stringRes = R.string.S_units_label_nps;
                break;
            case PAIN_SCALE:
                stringRes = R.string.S_units_label_pain_scale;
                break;
        }

        return stringRes == -1 ? "" : context.getString(stringRes);
    }

    private static List<String> getTaskRowStrings(Task task, TaskUiSettings uiSettings) {
        String taskName = task != null ? task.getName() : "";
        return getTaskRowStrings(taskName, task, uiSettings);
    }

    /**
     * Lines are built in a fixed order: name, note or description, data, skipped marker, tags. For
     * example, take a NUMERIC_WITH_GOAL task named Weight with period Morning, data 150 and goal
     * 160, using default settings, with no note, no tags and not skipped. It gives ["Weight -
     * Morning", "150/160"]. A null uiSettings drops the time period, data and tags lines but keeps
     * the note and skipped lines.
     */
    private static List<String> getTaskRowStrings(String taskName, Task task, TaskUiSettings uiSettings) {
        List<String> strings = new ArrayList<>();
        // Always have at least the task name row string
        String rowString = taskName;
        if (uiSettings != null && uiSettings.isIncludeTimePeriod()) {
            rowString += TextUtils.isEmpty(task.getScheduledTimePeriod()) ? "" : " - " + task.getScheduledTimePeriod();
        }
        strings.add(rowString);

        if (!TextUtils.isEmpty(task.getTaskNoteOrDescription())) {
            rowString = task.getTaskNoteOrDescription();
            strings.add(rowString);
        }

        // Data is shown only for the two numeric types. A NUMERIC_WITH_GOAL task with a goal of 0
        // or less gets no data line at all; it does not fall back to the bare value.
        if (uiSettings != null && uiSettings.isIncludeData() && !TextUtils.isEmpty(task.getData())) {
            if (task.getMeasurementType() == Task.MeasurementType.NUMERIC_WITH_GOAL && task.getGoalNumber() > 0) {
                strings.add(task.getData() + "/" + task.getGoalNumber());
            } else if (task.getMeasurementType() == Task.MeasurementType.NUMERIC) {
                strings.add(task.getData());
            }
        }

        // The marker is the enum constant's name, so the row shows the literal text SKIPPED, not a
        // localized string.
        if (task.getState() == Task.State.SKIPPED) {
            rowString = Task.State.SKIPPED.name();
            strings.add(rowString);
        }

        // Tags are joined with ", ". The length check after the loop stops a list whose tags are
        // all empty strings from adding an empty line.
        if (uiSettings != null && uiSettings.isIncludeTags() && task.getTags() != null && task.getTags().size() > 0) {
            StringBuilder tagStr = new StringBuilder();
            for (String tag : task.getTags()) {
                if (tagStr.length() > 0) {
                    tagStr.append(", ");
                }
                tagStr.append(tag);
            }
            if (tagStr.length() > 0) {
                strings.add(tagStr.toString());
            }
        }

        return strings;
    }

    /**
     * A null day, or a day with no tasks and no surveys, counts as complete because there is no
     * state to fail the check. Any skipped item makes it false.
     */
    public static boolean isComplete(ScheduleDay scheduleDay) {
        return allTasksHaveStates(scheduleDay, Task.State.COMPLETE);
    }

    /**
     * Each task and each survey counts once; with countSkippedAsComplete set, SKIPPED counts the
     * same as COMPLETE.
     */
    private static int countCompleteTasks(ScheduleDay scheduleDay, boolean countSkippedAsComplete) {
        int count = 0;
        if (scheduleDay != null && scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
            for (Task task : scheduleDay.getTasks()) {
                if (task.getState() == Task.State.COMPLETE) {
                    count++;
                } else if (countSkippedAsComplete && task.getState() == Task.State.SKIPPED) {
                    count++;
                }
            }
        }

        if (scheduleDay != null && scheduleDay.getSurveys() != null && scheduleDay.getSurveys().size() > 0) {
            for (Survey survey : scheduleDay.getSurveys().values()) {
                if (survey.getTaskState() == Task.State.COMPLETE) {
                    count++;
                } else if (countSkippedAsComplete && survey.getTaskState() == Task.State.SKIPPED) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The result is task count plus survey count minus the completed count. Example: 3 tasks and 2
     * surveys with 2 complete and 1 skipped give 3, or 2 when skipped counts as complete. A null
     * day or one with no items gives 0, and Math.max keeps the result from going below zero.
     */
    public static int countIncompleteTasks(ScheduleDay scheduleDay, boolean countSkippedAsComplete) {
        int count = 0;
        if (scheduleDay != null && (scheduleDay.getTasks() != null || scheduleDay.getSurveys() != null)) {
            int total = 0;
            if (scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
                total += scheduleDay.getTasks().size();
            }

            if (scheduleDay.getSurveys() != null && scheduleDay.getSurveys().size() > 0) {
                total += scheduleDay.getSurveys().size();
            }

            if (total > 0) {
                count = Math.max(0, total - countCompleteTasks(scheduleDay, countSkippedAsComplete));
            }
        }
        return count;
    }

    /**
     * Task states come first, then survey states in the survey map's iteration order; a null or
     * empty day yields an empty list.
     */
    private static List<Task.State> getAllTaskAndSurveyStates(ScheduleDay scheduleDay) {
        List<Task.State> taskStates = new ArrayList<>();
        if (scheduleDay != null) {
            if (scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
                for (Task task : scheduleDay.getTasks()) {
                    taskStates.add(task.getState());
                }
            }

            if (scheduleDay.getSurveys() != null && scheduleDay.getSurveys().size() > 0) {
                for (Survey survey : scheduleDay.getSurveys().values()) {
                    taskStates.add(survey.getTaskState());
                }
            }
        }
        return taskStates;
    }

    /**
     * An item passes if its state equals any one of the given states, and the first item that
     * matches none ends the check with false. An empty list of items passes trivially.
     */
    private static boolean allTasksHaveStates(ScheduleDay scheduleDay, Task.State... states) {
        List<Task.State> taskStates = getAllTaskAndSurveyStates(scheduleDay);
        for (Task.State taskState : taskStates) {
            boolean matchesOne = false;
            for (Task.State desiredState : states) {
                // Compares by identity, so a null task state matches no desired state.
                if (taskState == desiredState) {
                    matchesOne = true;
                    break;
                }
            }
            if (!matchesOne) {
                // Found a task in a state that we're not looking for
                return false;
            }
        }

        // If we made it here, all tasks are in one of the desired states
        return true;
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage. Example: 4 items with 3 COMPLETE and 1
     * SKIPPED give 0.75, since skipped items count toward the total but not toward completion.
     * With no items the result is 0 rather than a division by zero.
     */
    public static float getCompletionPercentageForDay(ScheduleDay scheduleDay) {
        int taskCount = 0;
        int completeCount = 0;
        List<Task.State> taskStates = getAllTaskAndSurveyStates(scheduleDay);
        for (Task.State taskState : taskStates) {
            taskCount++;
            if (taskState == Task.State.COMPLETE) {
                completeCount++;
            }
        }

        return taskCount > 0 ? (float) completeCount / (float) taskCount : 0.0f;
    }

    /**
     * Flags read by getTaskRowStrings, each defaulting to true. The overloads without a settings
     * argument pass a fresh instance, so by default every optional line is included.
     */
    public static class TaskUiSettings {
        private boolean mIncludeTimePeriod = true;
        private boolean mIncludeTags = true;
        private boolean mIncludeData = true;

        public TaskUiSettings() {
        }

        public boolean isIncludeTimePeriod() {
            return mIncludeTimePeriod;
        }

        public void setIncludeTimePeriod(boolean includeTimePeriod) {
            mIncludeTimePeriod = includeTimePeriod;
        }

        public boolean isIncludeTags() {
            return mIncludeTags;
        }

        public void setIncludeTags(boolean includeTags) {
            mIncludeTags = includeTags;
        }

        public boolean isIncludeData() {
            return mIncludeData;
        }

        public void setIncludeData(boolean includeData) {
            mIncludeData = includeData;
        }

    }

    /**
     * The day's task list is replaced with a new list in which the first task matching oldTask is
     * swapped for a Task constructed from newTask, so the previous list object is not modified.
     * The survey is then found by the key surveyId_scheduledTimePeriod, for example s1_Evening.
     * Its first task matching newTask is replaced in place with newTask itself, and the same day
     * instance is returned.
     */
    public static ScheduleDay updateScheduleDayTask(ScheduleDay scheduleDay, Task oldTask, Task newTask) {
        if (scheduleDay != null && scheduleDay.getTasks() != null) {
            List<Task> tasks = new ArrayList<>(scheduleDay.getTasks());
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                if (TaskUtils.tasksMatch(oldTask, task)) {
                    tasks.set(i, new Task(newTask));
                    break;
                }
            }
            scheduleDay.setTasks(tasks);
        }

        // The survey lookup below runs only when the day has a survey map.
        if (scheduleDay != null && scheduleDay.getSurveys() != null && newTask != null
                && newTask.getSurveyInfo().isPresent()
                && !TextUtils.isEmpty(newTask.getSurveyInfo().get().getSurveyId())) {

            // A key with no entry returns null, and the survey's tasks are then left unchanged.
            Survey survey = scheduleDay.getSurveys().get(String.format("%s_%s", newTask.getSurveyInfo().get().getSurveyId(), newTask.getScheduledTimePeriod()));
            if (survey != null
                    && survey.getTasks() != null
                    && survey.getTasks().size() > 0) {
                for (int i = 0; i < survey.getTasks().size(); i++) {
                    Task task = survey.getTasks().get(i);
                    if (TaskUtils.tasksMatch(task, newTask)) {
                        survey.getTasks().set(i, newTask);
                        break;
                    }
                }
            }
        }
        return scheduleDay;
    }
}
