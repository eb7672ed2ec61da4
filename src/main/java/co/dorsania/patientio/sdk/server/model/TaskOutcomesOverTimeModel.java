/*
 * Converts outcome-over-time data into the SDK's TaskOutcomesOverTime. It parses the domain type
 * into an IntervalType and turns each dataset model in the map into a TaskOutcomeDataset through
 * createDataset.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TaskOutcomeDataset;
import co.dorsania.patientio.sdk.model.TaskOutcomesOverTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskOutcomesOverTimeModel {

    private String DomainType;
    private List<String> Domain;
    public Map<String, TaskOutcomeDatasetModel> Datasets;

    public TaskOutcomesOverTime createTaskOutcomesOverTime() {

        TaskOutcomesOverTime taskOutcomesOverTime = new TaskOutcomesOverTime();

        taskOutcomesOverTime.setDomain(Domain);
        // The name is upper-cased before the Enum.valueOf lookup, so "day" becomes "DAY". A null
        // DomainType throws NullPointerException, and a name with no matching constant throws
        // IllegalArgumentException.
        taskOutcomesOverTime.setDomainType((IntervalType.valueOf(DomainType
            .toUpperCase())));

        // The datasets list is always set, as an empty list when the map is null or empty. Map
        // keys are dropped, and the order follows the map's key iteration order.
        List<TaskOutcomeDataset> datasets = new ArrayList<>();

        if(Datasets != null && Datasets.size() > 0) {

            for(String key: Datasets.keySet()) {
                datasets.add(Datasets.get(key).createDataset());
            }
        }

        taskOutcomesOverTime.setDatasets(datasets);

        return taskOutcomesOverTime;
    }
}
