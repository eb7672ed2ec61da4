/*
 * Builds an SDK Schedule from the server's days of care, keeping only the days that have at least
 * one task or survey.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

public class ScheduleViewModel {

    private List<DayOfCareViewModel> Days;

    public Schedule createSchedule() {
        Schedule result = new Schedule();

        if (Days != null && Days.size() > 0) {
            List<ScheduleDay> toSet = new ArrayList<>();

            for (DayOfCareViewModel curDoC : Days) {
                ScheduleDay day = curDoC.createScheduleDay();
                // A day that converts to null, or one with neither tasks nor surveys, is left out
                // of the schedule.
                if (day != null &&
                        ((day.getTasks() != null && day.getTasks().size() > 0) ||
                                (day.getSurveys() != null && day.getSurveys().size() > 0)))
                {
                    toSet.add(curDoC.createScheduleDay());
                }
            }
            // If no day qualifies, or Days is null or empty, setScheduleDays is never called, so
            // the schedule keeps whatever Schedule starts with.
            if(toSet.size() > 0)
            {
                result.setScheduleDays(toSet);
            }
        }

        return result;
    }
}
