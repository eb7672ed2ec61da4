/*
 * Wraps a list of messaging party records; getParties returns the stored list as is, which may be
 * null.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.List;

public class MessagingPartyListViewModel
{
    private List<MessagingPartyViewModel> Parties;

    public List<MessagingPartyViewModel> getParties()
    {
        return Parties;
    }
}
