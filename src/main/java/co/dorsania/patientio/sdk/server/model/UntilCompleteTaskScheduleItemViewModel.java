/*
 * Converts a received until-complete schedule item into the SDK UntilCompleteTaskScheduleItem,
 * converting its repetition rule through Repetition.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.UntilCompleteTaskScheduleItem;

 public class UntilCompleteTaskScheduleItemViewModel {
    @SuppressWarnings("unused")
    private UntilCompleteTaskScheduleItem.IExpirationType Expires;
    @SuppressWarnings("unused")
    private String ExpirationType;
    @SuppressWarnings("unused")
    private String Id;
    @SuppressWarnings("unused")
    private Repetition Repeats;
    @SuppressWarnings("unused")
    private UntilCompleteTaskScheduleItem.IStartType Starts;
    @SuppressWarnings("unused")
    private String StartType;

    /**
     * Start and expiration values and their type strings are passed through unchanged. Only the
     * repetition is converted.
     */
    public UntilCompleteTaskScheduleItem createUntilCompleteTaskScheduleItem() {
        UntilCompleteTaskScheduleItem untilCompleteTaskScheduleItem = new UntilCompleteTaskScheduleItem();
        untilCompleteTaskScheduleItem.setUntilCompleteTaskScheduleItemId(Id);
        untilCompleteTaskScheduleItem.setExpires(Expires);
        untilCompleteTaskScheduleItem.setExpirationType(ExpirationType);
        untilCompleteTaskScheduleItem.setStarts(Starts);
        untilCompleteTaskScheduleItem.setStartType(StartType);
        // A missing repetition leaves the item's repeats unset rather than calling
        // createRepetition on null.
        if (Repeats != null)
            untilCompleteTaskScheduleItem.setUntilCompleteTaskRepeats(Repeats.createRepetition());
        return untilCompleteTaskScheduleItem;
    }
}
