/*
 * Holds the id and user name of a created patient, readable through getters only.
 */
package co.dorsania.patientio.sdk.server.model;

public class PatientCreateViewModel
{
    private String        Id;
    private String        UserName;

    public String getId()
    {
        return Id;
    }

    public String getUserName()
    {
        return UserName;
    }
}
