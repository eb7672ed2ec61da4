/*
 * Converts each of the server's time card lines into an SDK TimeCard. A line whose conversion
 * throws is logged and skipped, so the result may be shorter than Lines, and null or empty Lines
 * yields an empty list.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TimeCard;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PatientTimeCardViewModel {
    private String PatientId;
    private List<TimeCardRecordViewModel> Lines;

    public List<TimeCard> generateTimeCardList()
    {
        List<TimeCard> result = new ArrayList<>();
        if (Lines != null && Lines.size() > 0) {
            for (TimeCardRecordViewModel cur : Lines) {
                try {
                    result.add(cur.createTimeCard());
                } catch (Exception ex) {
                    Timber.e(ex, "Exception building time card");
                }
            }
        }
        return result;
    }
}
