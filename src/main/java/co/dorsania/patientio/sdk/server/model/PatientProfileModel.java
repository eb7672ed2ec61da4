/*
 * Sits at the top of the profile conversion chain: createProfile turns each definition model into
 * a PatientProfileDefinition, which in turn converts its instances and their elements.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientProfile;
import co.dorsania.patientio.sdk.model.PatientProfileDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientProfileModel {
    public Map<String, PatientProfileDefinitionModel> ProfileDefinitionInstances;

    public PatientProfileModel()
    {}

    public PatientProfile createProfile(){
        PatientProfile toReturn = new PatientProfile();

        List<PatientProfileDefinition> toAdd = new ArrayList<PatientProfileDefinition>();
        // A null map gives a profile with an empty definitions list; the map's keys are dropped,
        // and the order follows its iteration.
        if(ProfileDefinitionInstances != null)
        {
            for (String curKey : ProfileDefinitionInstances.keySet())
            {
                PatientProfileDefinitionModel cur = ProfileDefinitionInstances.get(curKey);
                toAdd.add(cur.createDefinition());
            }
        }
        toReturn.setProfileDefinitions(toAdd);

        return toReturn;
    }
}
