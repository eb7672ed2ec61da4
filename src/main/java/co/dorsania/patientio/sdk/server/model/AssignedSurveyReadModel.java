/*
 * Maps a server record of an assigned survey to the SDK AssignedSurvey, passing its id and name
 * through unchanged.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.AssignedSurvey;

public class AssignedSurveyReadModel {

    private String SurveyId;
    private String SurveyName;

    public AssignedSurvey createAssignedSurvey() {
        AssignedSurvey assignedSurvey = new AssignedSurvey();

        assignedSurvey.setSurveyId(SurveyId);
        assignedSurvey.setSurveyName(SurveyName);

        return assignedSurvey;
    }
}
