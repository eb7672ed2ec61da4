/*
 * Converts a received treatment schedule item into the SDK TreatmentTaskScheduleItem.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TreatmentTaskScheduleItem;

import org.joda.time.LocalDateTime;

 public class TreatmentTaskScheduleItemViewModel {

    @SuppressWarnings("unused")
    private int DaysRelativeToNextTreatment;
    @SuppressWarnings("unused")
    private String Id;
    @SuppressWarnings("unused")
    private LocalDateTime ScheduledTime;
    @SuppressWarnings("unused")
    private String ScheduledTimePeriod;

    /**
     * Copies each field across without checks, so null times stay null and
     * DaysRelativeToNextTreatment defaults to 0 when absent.
     */
    public TreatmentTaskScheduleItem createTreatmentTaskScheduleItem() {
        TreatmentTaskScheduleItem treatmentTaskScheduleItem = new TreatmentTaskScheduleItem();
        treatmentTaskScheduleItem.setTreatmentTaskScheduleItemId(Id);
        treatmentTaskScheduleItem.setDaysRelativeToNextTreatment(DaysRelativeToNextTreatment);
        treatmentTaskScheduleItem.setScheduledTime(ScheduledTime);
        treatmentTaskScheduleItem.setScheduledTimePeriod(ScheduledTimePeriod);
        return treatmentTaskScheduleItem;
    }
}
