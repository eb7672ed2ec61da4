/*
 * Pairs a branching task ID with the condition that leads to it; SurveyNodeInformation reads both
 * fields.
 */
package co.dorsania.patientio.sdk.server.model;

public class SurveyBranchCondition {
    public String BranchingTaskId;
    public SurveyCondition Condition;
}
