package co.dorsania.patientio.sdk.utils;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Task;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Helpers for parsing and serializing task answer data and for classifying content URLs.
 */
public class TaskUtils {
    public static final String YOUTUBE_REGEX = "^.*(youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=|\\&v=)([^#\\&\\?]*).*";
    public static final String VIMEO_REGEX = "^.*(vimeo\\.com\\/)(?:|.*\\/)([0-9]+)";
    public static final String HEALTHWISE_REGEX = "^.*(healthwise\\.net\\/)(?:|.*\\/)([0-9a-z]{39})";
    public static final String IMAGE_REGEX = "^.*\\.(jpeg|jpg|gif|png)$";
    public static final String PATIENTIO_EDUCATION_REGEX = "^.*(?:careportal\\.example\\/care-center\\/)([0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12})\\/([0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12})\\/([0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12})";

    /**
     * Time range data is stored as UTC text with a literal Z, parsed into a zone-free
     * LocalDateTime.
     */
    private static final String TASK_TIME_RANGE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static DateTimeFormatter getFormatForTimeRangeTask() {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(TASK_TIME_RANGE_DATE_FORMAT);
        return fmt;
    }

    /**
     * Treats the value as UTC and shifts it to the device zone; null gives absent.
     */
    public static Optional<LocalDateTime> utcDateTimeToLocalDateTime(LocalDateTime utcDateTime) {
        return utcDateTime != null ?
            Optional.of(new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(utcDateTime.toDateTime().getMillis()))) : Optional.absent();
    }

    /**
     * The strict flag makes a local time that falls in a DST gap throw.
     */
    public static Optional<LocalDateTime> localDateTimeToUtcDateTime(LocalDateTime localDateTime) {
        return localDateTime != null ?
            Optional.of(new LocalDateTime(DateTimeZone.getDefault().convertLocalToUTC(localDateTime.toDateTime().getMillis(), true))) : Optional.absent();
    }

    /**
     * Gets the date time at the given index for a task with MeasurementType.INTERVAL
     * Start time is index 0. End time is index 1.
     *
     * @param task
     * @param index Either 0 for start, or 1 for end.
     * @return The DateTime for the given task and index.
     */
    public static Optional<LocalDateTime> getTaskTimeRangeDateAtIndex(Task task, int index) {
        // Interval data has the form "start|end", with the end part optional.
        if (task != null &&
            task.getMeasurementType() == Task.MeasurementType.INTERVAL &&
            !TextUtils.isEmpty(task.getData())) {

            try {
                // The separator is a regex, so the pipe is escaped.
                String[] times = TextUtils.split(task.getData(), "\\|");
                if (times.length > index && !TextUtils.isEmpty(times[index])) {
                    DateTimeFormatter fmt = getFormatForTimeRangeTask();
                    LocalDateTime parsedDateTime = LocalDateTime.parse(times[index], fmt);
                    return utcDateTimeToLocalDateTime(parsedDateTime);
                }
            } catch (Exception ex) {
                // Bad or unparsable data gives absent, not an exception.
                Timber.w(ex, "Exception in intakeTaskData");
            }
        }

        return Optional.absent();
    }

    /**
     * Serializes the date times (UTC) into a string, to be used for time range tasks.
     *
     * @param startTime
     * @param endTime
     * @return The serialized date time string
     */
    public static Optional<String> serializeTaskTimeRangeData(LocalDateTime startTime, LocalDateTime endTime) {
        try {
            StringBuilder selectionsStringBuilder = new StringBuilder();
            // Without a start time nothing is written, even when an end time is given, and the
            // result is absent.
            if (startTime != null) {
                DateTimeFormatter fmt = getFormatForTimeRangeTask();
                selectionsStringBuilder.append(fmt.print(TaskUtils.localDateTimeToUtcDateTime(startTime).get()));

                // The trailing pipe is always written after the start, so "start|" means no end
                // time yet.
                selectionsStringBuilder.append("|");

                if (endTime != null) {
                    selectionsStringBuilder.append(fmt.print(TaskUtils.localDateTimeToUtcDateTime(endTime).get()));
                }
            }

            if (selectionsStringBuilder.length() > 0) {
                String data = selectionsStringBuilder.toString();
                return Optional.of(data);
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception in serializeTaskTimeRangeData");
        }

        return Optional.absent();
    }

    /**
     * Serializes the set of string selections into a string, to be used for multiple choice tasks.
     *
     * @param selections
     * @return The serialized selections as a string.
     */
    public static String serializeChoiceData(Set<String> selections) {

        StringBuilder selectionsStringBuilder = new StringBuilder();
        if (selections != null) {
            for (String selection : selections) {
                if (selectionsStringBuilder.length() > 0) {
                    selectionsStringBuilder.append('|');
                }
                selectionsStringBuilder.append(selection);
            }
        }

        // An empty or null set gives null, not "".
        return selectionsStringBuilder.length() > 0 ? selectionsStringBuilder.toString() : null;
    }

    /**
     * Gets a set of selections from serialized choice data.
     *
     * @param data
     * @return The set of selections from the given data.
     */
    public static Set<String> deserializeChoiceData(String data) {

        HashSet<String> selections = new HashSet<>();

        if (!TextUtils.isEmpty(data)) {

            if (!data.contains("|")) {
                selections.add(data);
            } else {
                // The pipe is quoted because split takes a regex; duplicates collapse into the
                // set.
                String[] selectionsArray = data.split(Pattern.quote("|"));
                if (selectionsArray != null) {
                    selections.addAll(Arrays.asList(selectionsArray));
                }
            }
        }

        return selections;
    }

    /**
     * Determines if two tasks can be considered matched based on important fields, rather than
     * by the equals method.
     *
     * @param tOne
     * @param tTwo
     * @return true if the tasks are considered to match; false otherwise
     */
    public static boolean tasksMatch(Task tOne, Task tTwo) {
        // compare task id, survey branching task id, care plan id, scheduled time period and tags
        return tOne != null &&
            tTwo != null &&
            (tOne.getTaskId() == null || tTwo.getTaskId() == null || tOne.getTaskId().equals(tTwo.getTaskId())) &&
            !(tOne.getSurveyInfo().isPresent() ^ tTwo.getSurveyInfo().isPresent()) &&
            (!tOne.getSurveyInfo().isPresent() || !tTwo.getSurveyInfo().isPresent() || tOne.getSurveyInfo().get().getBranchingTaskId().equals(tTwo.getSurveyInfo().get().getBranchingTaskId())) &&
            (tOne.getCarePlanId() == null || tTwo.getCarePlanId() == null || tOne.getCarePlanId().equals(tTwo.getCarePlanId())) &&
            (tOne.getScheduledTimePeriod() == null) == (tTwo.getScheduledTimePeriod() == null) &&
            (tOne.getScheduledTimePeriod() == null || tTwo.getScheduledTimePeriod() == null || tOne.getScheduledTimePeriod().equals(tTwo.getScheduledTimePeriod())) &&
            (tOne.getTags() == null) == (tTwo.getTags() == null) &&
            (tOne.getTags() == null || tTwo.getTags() == null || (new ArrayList<>(tOne.getTags()).size() == tTwo.getTags().size() && !new ArrayList<>(tOne.getTags()).retainAll(tTwo.getTags())));
    }

    /**
     * Tests each pattern in the map's insertion order and returns the first one that matches the
     * whole URL; otherwise returns UNKNOWN.
     */
    public static Task.ContentType contentTypeForTaskContentURL(String url) {
        Map<String, Task.ContentType> matchTypes = ImmutableMap.of(
            YOUTUBE_REGEX, Task.ContentType.YOUTUBE,
            VIMEO_REGEX, Task.ContentType.VIMEO,
            HEALTHWISE_REGEX, Task.ContentType.HEALTHWISE,
            IMAGE_REGEX, Task.ContentType.IMAGE,
            PATIENTIO_EDUCATION_REGEX, Task.ContentType.PATIENTIO_EDUCATION
        );

        for (String matchUrl : matchTypes.keySet()) {
            Pattern r = Pattern.compile(matchUrl);
            Matcher m = r.matcher(url);
            // matches() needs a full match, so each pattern must cover the whole URL.
            if (m.matches()) {
                return matchTypes.get(matchUrl);
            }
        }

        return Task.ContentType.UNKNOWN;
    }
}
