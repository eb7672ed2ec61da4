/*
 * Converts one time card record into the SDK TimeCard, converting the in and out punches through
 * TimeCardActionViewModel.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TimeCard;

public class TimeCardRecordViewModel {
    @SuppressWarnings("unused")
    private String Id;
    @SuppressWarnings("unused")
    private String PatientId;
    @SuppressWarnings("unused")
    private String UserId;
    @SuppressWarnings("unused")
    private TimeCardActionViewModel TimeIn;
    @SuppressWarnings("unused")
    private TimeCardActionViewModel TimeOut;

    public TimeCard createTimeCard() {
        // The constructor takes the ids in the order Id, UserId, PatientId, which differs from the
        // field order above.
        TimeCard timeCard = new TimeCard(Id, UserId, PatientId);
        // A record with no punch-in or punch-out leaves that side unset, such as a card that is
        // still open.
        if(TimeIn != null)
            timeCard.setPunchIn(TimeIn.createTimeCardAction());
        if(TimeOut != null)
            timeCard.setPunchOut(TimeOut.createTimeCardAction());
        return timeCard;
    }
}
