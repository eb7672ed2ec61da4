/*
 * Public-field record of a survey node's branching position and the conditions for its next
 * branches.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.List;

public class SurveyBranchInfo {
    public String BranchingTaskId;
    public String TaskId;
    public Boolean IsHead;
    public List<SurveyBranchCondition> NextBranchConditions;
}
