/*
 * Converts a user's list of time card records for one patient into SDK TimeCards, one record at a
 * time.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TimeCard;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UserPatientTimeCardViewModel {

    @SuppressWarnings("unused")
    private String UserId;

    @SuppressWarnings("unused")
    private String PatientId;

    @SuppressWarnings("unused")
    private List<TimeCardRecordViewModel> Lines;

    /**
     * Always returns a non-null list, which is empty when Lines is null or empty.
     */
    public List<TimeCard> generateTimeCardList() {
        List<TimeCard> timeCards = new ArrayList<>();
        if (Lines != null && Lines.size() > 0) {
            for (TimeCardRecordViewModel line : Lines) {
                // A record that fails to convert is logged and skipped, so one bad record does not
                // lose the rest. The result can therefore be shorter than Lines.
                try {
                    timeCards.add(line.createTimeCard());
                } catch (Exception ex) {
                    Timber.e(ex, "Exception building time card");
                }
            }
        }
        return timeCards;
    }
}
