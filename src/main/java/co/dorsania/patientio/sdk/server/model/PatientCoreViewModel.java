/*
 * Holds the patient fields shared by several patient records and copies them into an SDK Patient.
 * Subclasses create their own Patient subtype, pass it to createPatient(Patient) to fill the
 * common fields, then set their extra field; the no-argument form does the same for a plain
 * Patient.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Patient;
import co.dorsania.patientio.sdk.model.PatientCarePlanAssociation;
import co.dorsania.patientio.sdk.model.Sex;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class PatientCoreViewModel
{
    protected LocalDate BirthDate;
    protected List<String> CarePlanIds;
    protected String DistributorId;
    protected String EmailAddress;
    protected String FirstName;
    protected String Id;
    protected Boolean IsDeactivated;
    protected String LastName;
    protected String MobilePhone;
    protected String OrganizationId;
    protected String OrganizationName;
    protected Sex Sex;
    protected String SponsorId;
    protected String SponsorPatientId;
    protected String TimeZoneId;
    protected List<PatientCarePlanAssociationViewModel> CarePlanAssociations;
    private ImageReadModel PatientPhoto;

    public Patient createPatient()
    {
        Patient patient = new Patient();
        return createPatient(patient);
    }

    /**
     * Fills the given object in place and returns that same object, so callers may use either the
     * argument or the result.
     */
    public Patient createPatient(Patient patient)
    {
        patient.setBirthDate(BirthDate);
        patient.setCarePlanIds(CarePlanIds);
        // A null association list leaves the patient's associations untouched, while a non-null
        // list, even an empty one, replaces them with a new list of converted entries.
        if (CarePlanAssociations != null)
        {
            ArrayList<PatientCarePlanAssociation> patientCarePlanAssociationsList = new ArrayList<>();
            for(PatientCarePlanAssociationViewModel patientCarePlanAssociationViewModel : CarePlanAssociations)
            {
                // Null entries are skipped, so a list of three with one null yields two
                // associations.
                if (patientCarePlanAssociationViewModel != null)
                {
                    patientCarePlanAssociationsList.add(patientCarePlanAssociationViewModel.generatePatientCarePlanAssociation());
                }
            }
            patient.setCarePlanAssociations(patientCarePlanAssociationsList);
        }
        patient.setDistributorId(DistributorId);
        patient.setEmailAddress(EmailAddress);
        patient.setFirstName(FirstName);
        patient.setId(Id);
        patient.setIsDeactivated(IsDeactivated);
        patient.setLastName(LastName);
        patient.setOrganizationId(OrganizationId);
        patient.setOrganizationName(OrganizationName);
        patient.setPhoneNumber(MobilePhone);
        patient.setSex(Sex);
        patient.setSponsorId(SponsorId);
        patient.setSponsorPatientId(SponsorPatientId);
        patient.setTimeZoneId(TimeZoneId);
        // The photo is set only when present, so a missing photo leaves whatever the patient
        // object already had.
        if (PatientPhoto != null)
        {
            patient.setPhoto(PatientPhoto.createPhoto());
        }
        return patient;
    }
}
