/*
 * Copies a server tag element's id, code, name, category and both tag lists into an SDK
 * PatientProfileTagElement. PatientProfileDefinitionInstanceModel.createInstance calls it once per
 * element in its list.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileTagElement;

import java.util.List;

public class PatientProfileTagElementModel {
    private String Id;
    private String Code;
    private String Name;
    private String Category;
    private List<String> Tags;
    private List<String> SponsorTags;

    public PatientProfileTagElement createTagElement(){
        PatientProfileTagElement toReturn = new PatientProfileTagElement();

        toReturn.setCode(Code);
        toReturn.setId(Id);
        toReturn.setName(Name);
        toReturn.setSponsorTags(SponsorTags);
        toReturn.setTags(Tags);
        toReturn.setCategory(Category);

        return toReturn;
    }
}
