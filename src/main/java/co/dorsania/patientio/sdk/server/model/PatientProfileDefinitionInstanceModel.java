/*
 * Turns a server-side profile definition instance into the SDK's PatientProfileDefinitionInstance.
 * Scalar fields are copied across one to one, and each nested tag element, text element and code
 * collection model is converted by its own factory method. All three nested lists are always set
 * on the result, so a caller gets an empty list rather than null when the source list is null or
 * empty.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileCodeCollection;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.sdk.model.PatientProfileTagElement;
import co.dorsania.patientio.sdk.model.PatientProfileTextElement;

import java.util.ArrayList;
import java.util.List;

public class PatientProfileDefinitionInstanceModel {
    private String Key;
    private String Title;
    private String Subtitle;
    private String PatientProfileDefinitionId;
    private String PatientId;
    private String DistributorId;
    private String SponsorId;
    private String Category;
    private Boolean AllowMultipleInstances;
    private List<PatientProfileTagElementModel> TagElements;
    private List<PatientProfileTextElementModel> TextElements;
    private List<PatientProfileCodeCollectionModel> CodeCollections;

    public PatientProfileDefinitionInstance createInstance(){
        PatientProfileDefinitionInstance toReturn = new PatientProfileDefinitionInstance();

        toReturn.setKey(Key);
        toReturn.setTitle(Title);
        toReturn.setSubtitle(Subtitle);
        toReturn.setPatientProfileDefinitionId(PatientProfileDefinitionId);
        toReturn.setPatientId(PatientId);
        toReturn.setDistributorId(DistributorId);
        toReturn.setSponsorId(SponsorId);
        toReturn.setCategory(Category);
        toReturn.setAllowMultipleInstances(AllowMultipleInstances);

        List<PatientProfileTagElement> toIncludeT = new ArrayList<PatientProfileTagElement>();
        // Null and empty are both treated as having no tags; otherwise each model converts itself,
        // and the results keep the input order.
        if(TagElements != null && TagElements.size() > 0)
        {
            for (PatientProfileTagElementModel curT : TagElements)
            {
                toIncludeT.add(curT.createTagElement());
            }
        }
        toReturn.setTagElements(toIncludeT);

        List<PatientProfileTextElement> toIncludeText = new ArrayList<PatientProfileTextElement>();
        // Text elements follow the same rule as tags: the list comes out empty, not null, when
        // there is nothing to convert.
        if(TextElements != null && TextElements.size() > 0)
        {
            for (PatientProfileTextElementModel curT : TextElements)
            {
                toIncludeText.add(curT.createTextElement());
            }
        }
        toReturn.setTextElements(toIncludeText);

        List<PatientProfileCodeCollection> toIncludeC = new ArrayList<PatientProfileCodeCollection>();
        // Code collections use the same pattern with their own fresh list, so none of the three
        // setters is handed the same list instance.
        if(CodeCollections != null && CodeCollections.size() > 0)
        {
            for (PatientProfileCodeCollectionModel curC : CodeCollections)
            {
                toIncludeC.add(curC.createCodeCollection());
            }
        }
        toReturn.setCodeCollections(toIncludeC);

        return toReturn;
    }
}
