/*
 * Lists three operators, copied unchanged into SurveyBranchingInfo by SurveyNodeInformation.
 */
package co.dorsania.patientio.sdk.server.model;

public enum SurveyConditionOperator {
    Default,
    Equals,
    Contains
}
