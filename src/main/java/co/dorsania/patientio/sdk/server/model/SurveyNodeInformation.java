/*
 * Turns a survey node's ID and branch data into the SDK's SurveyInfo, flattening each next-branch
 * condition into a SurveyBranchingInfo.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.SurveyBranchingInfo;
import co.dorsania.patientio.sdk.model.SurveyInfo;

import java.util.ArrayList;
import java.util.List;

public class SurveyNodeInformation {
    public String SurveyId;
    public SurveyBranchInfo BranchData;

    public SurveyInfo createSurveyInfo() {
        SurveyInfo surveyInfo = new SurveyInfo();
        surveyInfo.setSurveyId(SurveyId);
        // With no branch data, only the survey ID is set on the result.
        if(BranchData != null) {
            surveyInfo.setBranchingTaskId(BranchData.BranchingTaskId);
            surveyInfo.setTaskId(BranchData.TaskId);
            // IsHead is boxed and may be passed as null.
            surveyInfo.setIsHead(BranchData.IsHead);
            // A null or empty condition list leaves setBranchingInfos uncalled, rather than
            // setting an empty list.
            if(BranchData.NextBranchConditions != null && BranchData.NextBranchConditions.size() > 0) {
                List<SurveyBranchingInfo> branchingInfos = new ArrayList<>();
                for(SurveyBranchCondition condition : BranchData.NextBranchConditions) {
                    SurveyBranchingInfo branchingInfo = new SurveyBranchingInfo();
                    branchingInfo.setBranchingTaskId(condition.BranchingTaskId);
                    // An entry whose condition is null is still added, carrying only its branching
                    // task ID, with operator and values unset.
                    if(condition.Condition != null) {
                        branchingInfo.setSurveyConditionOperator(condition.Condition.Operator);
                        branchingInfo.setValues(condition.Condition.Values);
                    }
                    branchingInfos.add(branchingInfo);
                }
                surveyInfo.setBranchingInfos(branchingInfos);
            }
        }
        return surveyInfo;
    }
}
