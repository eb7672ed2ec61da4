/*
 * Copies a server text element's id, code, name, category and text into an SDK
 * PatientProfileTextElement, one setter per field;
 * PatientProfileDefinitionInstanceModel.createInstance calls it for each text element.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileTextElement;

public class PatientProfileTextElementModel {
    private String Id;
    private String Code;
    private String Name;
    private String Category;
    private String Text;

    public PatientProfileTextElement createTextElement(){
        PatientProfileTextElement toReturn = new PatientProfileTextElement();

        toReturn.setCode(Code);
        toReturn.setId(Id);
        toReturn.setName(Name);
        toReturn.setCategory(Category);
        toReturn.setText(Text);

        return toReturn;
    }
}
