/*
 * Converts a named collection of profile codes into the SDK model, copying its own identifying
 * fields and converting each nested code model through createCode.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileCode;
import co.dorsania.patientio.sdk.model.PatientProfileCodeCollection;

import java.util.ArrayList;
import java.util.List;

public class PatientProfileCodeCollectionModel
{
    private String                      Category;
    private String                      Code;
    private List<PatientProfileCodeModel> Codes;
    private String                      Id;
    private String                      Name;

    public PatientProfileCodeCollection createCodeCollection()
    {
        PatientProfileCodeCollection codeCollection = new PatientProfileCodeCollection();
        codeCollection.setCode(Code);
        codeCollection.setId(Id);
        codeCollection.setName(Name);
        codeCollection.setCategory(Category);
        List<PatientProfileCode> codeList = new ArrayList<>();
        // The result always gets a list: a null or empty Codes yields an empty list rather than
        // null. Entries are used without a null check, so each must be non-null.
        if (this.Codes != null && this.Codes.size() > 0)
        {
            PatientProfileCode profileCode;
            for(PatientProfileCodeModel pcm : this.Codes)
            {
                profileCode = pcm.createCode();
                codeList.add(profileCode);
            }
        }
        codeCollection.setCodes(codeList);
        return codeCollection;
    }
}
