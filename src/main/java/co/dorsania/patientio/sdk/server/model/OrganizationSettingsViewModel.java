/*
 * Maps organization settings into the SDK model; MessagingEnabled starts as false, so messaging
 * stays off unless the record sets it to true.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.OrganizationSettings;

public class OrganizationSettingsViewModel
{
    public boolean MessagingEnabled = false;

    public OrganizationSettings createOrganizationSettings()
    {
        OrganizationSettings settings = new OrganizationSettings();
        settings.setMessagingEnabled(MessagingEnabled);
        return settings;
    }
}
