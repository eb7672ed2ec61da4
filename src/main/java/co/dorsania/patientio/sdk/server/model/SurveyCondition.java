/*
 * Pairs an operator with the list of values it is tested against.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.List;

public class SurveyCondition {
    public SurveyConditionOperator Operator;
    public List<String> Values;
}
