/*
 * Carries an update to a time card: when the action happened, which TimeCardAction it is, and an
 * optional note.
 */
package co.dorsania.patientio.sdk.server.model;

import org.joda.time.Instant;

public class TimeCardRecordUpdateBindingModel {

    @SuppressWarnings("unused")
    private Instant ActionTime;

    @SuppressWarnings("unused")
    private TimeCardAction Action;

    @SuppressWarnings("unused")
    private String Note;
}
