/*
 * Holds the fields an error response may carry (a message, an exception code, an error with its
 * description, and model state), each exposed by a getter; fields missing from a response stay
 * null.
 */
package co.dorsania.patientio.sdk.server.model;

/**
 * Generic error model, used when a response contains an error
 */
public class ErrorModel {

    private String Message;
    private String ExceptionCode;
    private String error;
    private String error_description;
    private ModelState ModelState;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    public ModelState getModelState() {
        return ModelState;
    }

    public String getMessage() { return  Message; }

    public String getExceptionCode() { return ExceptionCode; }
}
