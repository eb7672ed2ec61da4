/*
 * Copies one outcome series' name and its five statistic lists into the SDK's TaskOutcomeDataset.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.TaskOutcomeDataset;

import java.util.List;

public class TaskOutcomeDatasetModel {
    private String SeriesName;

    /**
     * Min, Max, Mean, Sum and RecordCount are handed to the setters as the same list references,
     * with no null checks or length checks.
     */
    private List<Double> Min;
    private List<Double> Max;
    private List<Double> Mean;
    private List<Double> Sum;
    private List<Integer> RecordCount;

    public TaskOutcomeDataset createDataset() {

        TaskOutcomeDataset taskOutcomeDataset = new TaskOutcomeDataset();

        taskOutcomeDataset.setSeriesName(SeriesName);
        taskOutcomeDataset.setMin(Min);
        taskOutcomeDataset.setMax(Max);
        taskOutcomeDataset.setMean(Mean);
        taskOutcomeDataset.setSum(Sum);
        taskOutcomeDataset.setRecordCount(RecordCount);

        return taskOutcomeDataset;

    }

}
