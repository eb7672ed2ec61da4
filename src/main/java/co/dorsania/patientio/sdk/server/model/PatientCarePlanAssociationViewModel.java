/*
 * Copies a patient's care plan association field for field into the SDK
 * PatientCarePlanAssociation; nothing is checked or defaulted, so null values carry over as null.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientCarePlanAssociation;

public class PatientCarePlanAssociationViewModel
{
    private String                                       DistributorId;
    private String                                       SponsorId;
    private PatientCarePlanAssociation.CarePlanManagementType ManagementType;
    private String                                       CarePlanId;
    private String                                       CarePlanName;

    /**
     * Each call returns a new object, so PatientCoreViewModel builds a fresh association list
     * every time it converts a patient.
     */
    public PatientCarePlanAssociation generatePatientCarePlanAssociation()
    {
        PatientCarePlanAssociation patientCarePlanAssociation = new PatientCarePlanAssociation();
        patientCarePlanAssociation.setDistributorId(DistributorId);
        patientCarePlanAssociation.setSponsorId(SponsorId);
        patientCarePlanAssociation.setManagementType(ManagementType);
        patientCarePlanAssociation.setCarePlanId(CarePlanId);
        patientCarePlanAssociation.setCarePlanName(CarePlanName);
        return patientCarePlanAssociation;
    }
}
