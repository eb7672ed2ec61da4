/*
 * Copies one profile code's code, coding scheme and description into a new SDK PatientProfileCode,
 * passing nulls through unchanged.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileCode;

public class PatientProfileCodeModel
{
    private String                            Code;
    private String                            CodingScheme;
    private String                            Description;

    public PatientProfileCode createCode()
    {
        PatientProfileCode patientProfileCode = new PatientProfileCode();
        patientProfileCode.setCodingScheme(CodingScheme);
        patientProfileCode.setCode(Code);
        patientProfileCode.setDescription(Description);
        return patientProfileCode;
    }
}
