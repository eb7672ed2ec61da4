/*
 * Builds a CreatedDatePatient by letting the inherited createPatient(Patient) fill the common
 * patient fields in place, then adding the date the patient was created.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CreatedDatePatient;

import org.joda.time.LocalDate;

public class PatientCreatedDateViewModel extends PatientCoreViewModel
{
    private LocalDate CreatedDate;

    public CreatedDatePatient createCreatedDatePatient()
    {
        CreatedDatePatient createdDatePatient = new CreatedDatePatient();
        createPatient(createdDatePatient);
        createdDatePatient.setCreatedDate(CreatedDate);
        return createdDatePatient;
    }
}
