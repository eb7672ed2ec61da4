/*
 * Server form of a task repetition rule: createRepetition copies the period and interval into an
 * SDK UntilCompleteTaskRepetition. Interval is 0 when it is not set.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;

public class Repetition {
    private UntilCompleteTaskRepetition.TaskSchedulePeriod Period;
    private int Interval;

    public Repetition() {
    }

    public UntilCompleteTaskRepetition createRepetition(){
        UntilCompleteTaskRepetition toReturn = new UntilCompleteTaskRepetition();
        toReturn.setPeriod(Period);
        toReturn.setInterval(Interval);
        return toReturn;
    }
}
