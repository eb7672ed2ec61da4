/*
 * Carries one treatment schedule item to send: a day offset from the next treatment plus an
 * optional time and time period, all written through setters.
 */
package co.dorsania.patientio.sdk.server.model;

public class TreatmentTaskScheduleItemBindingModel {

    @SuppressWarnings("unused")
    private String ScheduledTime;
    @SuppressWarnings("unused")
    private String ScheduledTimePeriod;

    /**
     * A primitive int, so an item whose offset is never set sends 0.
     */
    @SuppressWarnings("unused")
    private int DaysRelativeToNextTreatment;

    public void setDaysRelativeToNextTreatment(int daysRelativeToNextTreatment) {
        DaysRelativeToNextTreatment = daysRelativeToNextTreatment;
    }

    public void setScheduledTime(String scheduledTime){
        ScheduledTime = scheduledTime;
    }

    public void setScheduledTimePeriod(String scheduledTimePeriod){
        ScheduledTimePeriod = scheduledTimePeriod;
    }



}
