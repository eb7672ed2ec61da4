/*
 * Builds an SDK PatientProfileDefinition from its server model, copying the identifying and
 * category fields. Each entry of the Instances map is converted through
 * PatientProfileDefinitionInstanceModel.createInstance. Only the map's values reach the result;
 * its keys are not carried over.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfileDefinition;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientProfileDefinitionModel {
    private String PatientProfileDefinitionId;
    private String PatientId;
    private String DistributorId;
    private String SponsorId;
    private String Category;
    private Boolean AllowMultipleInstances;
    private Map<String, PatientProfileDefinitionInstanceModel> Instances;

    public PatientProfileDefinition createDefinition(){
        PatientProfileDefinition toReturn = new PatientProfileDefinition();

        toReturn.setPatientId(PatientId);
        toReturn.setDistributorId(DistributorId);
        toReturn.setSponsorId(SponsorId);
        toReturn.setPatientProfileDefinitionId(PatientProfileDefinitionId);
        toReturn.setCategory(Category);
        toReturn.setAllowMultipleInstances(AllowMultipleInstances);

        // The result holds a plain list whose order follows the map's key iteration order, and a
        // null or empty map yields an empty list.
        List<PatientProfileDefinitionInstance> toInclude = new ArrayList<PatientProfileDefinitionInstance>();
        if(Instances != null && Instances.size() > 0)
        {
            for (String curKey : Instances.keySet())
            {
                PatientProfileDefinitionInstanceModel cur = Instances.get(curKey);
                toInclude.add(cur.createInstance());
            }
        }
        toReturn.setInstances(toInclude);

        return toReturn;
    }
}
