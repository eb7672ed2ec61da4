/*
 * Holds an error code, a description and the underlying cause of a failed service call, and turns
 * them into a message for the user. Callers fill it through the setters. getLocalizedMessage first
 * swaps in a string resource for a known error code. While the text is still empty it then tries,
 * in turn, a network or timeout message picked from the inner cause of a RetrofitException, the
 * cause's own message, the response body text and finally a generic error string.
 */
package co.dorsania.patientio.server;

import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.server.model.RetrofitException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ServiceError extends Throwable {
    /**
     * These lowercase codes are compared in the switch with String.equals, so a code that differs
     * only in case falls through to the stored description.
     */
    private static final String ERROR_CODE_INVALID_GRANT = "invalid_grant";
    private static final String ERROR_CODE_USER_INACTIVE = "user_inactive";
    private static final String ERROR_CODE_LOCKED_OUT = "locked_out";

    private static final String ERROR_CODE_CANNOT_CREATE_PATIENT = "CANNOT_CREATE_PATIENT";
    private static final String ERROR_CODE_CANNOT_CREATE_PATIENT_EMAIL_TAKEN = "CANNOT_CREATE_PATIENT_EMAIL_TAKEN";
    private static final String ERROR_CODE_APPOINTMENT_ALREADY_EXISTS = "APPOINTMENT_ALREADY_EXISTS";
    private static final String ERROR_CODE_NEW_APPOINTMENT_ALREADY_EXISTS = "NEW_APPOINTMENT_ALREADY_EXISTS";
    private static final String ERROR_CODE_DIRECT_MESSAGING_NOT_ENABLED_FOR_RECIPIENT = "DIRECT_MESSAGING_NOT_ENABLED_FOR_RECIPIENT";

    private static final String ERROR_CODE_INVITATION_NO_LONGER_VALID = "INVITATION_NO_LONGER_VALID";
    private static final String ERROR_CODE_INVALID_AUTHORIZATION_CODE = "INVALID_AUTHORIZATION_CODE";
    /**
     * Filled from the error body's error or exception code, and used to pick a string resource in
     * getLocalizedMessage.
     */
    private String mErrorCode;
    private String mErrorDescription;
    /**
     * Stored apart from Throwable's own cause field; getCause is overridden to return this one.
     */
    private Throwable mCause;

    // ================================================================================
    // Throwable
    // ================================================================================

    @Override
    public String getLocalizedMessage() {
        // Passing null makes the varargs array itself null, so codes that need format arguments
        // take their no-argument branch.
        return this.getLocalizedMessage(null);
    }

    /**
     * args are format arguments for the string resource, and only the email-taken and
     * direct-messaging codes use them. Example: CANNOT_CREATE_PATIENT_EMAIL_TAKEN with one
     * argument formats the username-taken string with that value. With no arguments it gives the
     * generic unable-to-create-account string instead.
     */
    public String getLocalizedMessage(Object... args) {
        String localizedDescription = mErrorDescription;


        // A switch on a null String throws NullPointerException, so a null or empty code skips the
        // mapping and leaves the stored description as it is.
        if (!TextUtils.isEmpty(mErrorCode)) {

            switch (mErrorCode) {

                case ERROR_CODE_INVALID_GRANT:
                    localizedDescription = Core.context().getString(R.string.S_Username_or_password_incorrect);
                    break;

                case ERROR_CODE_USER_INACTIVE:
                    localizedDescription = Core.context().getString(R.string.S_Login_user_deactivated_ERROR);
                    break;

                case ERROR_CODE_LOCKED_OUT:
                    localizedDescription = Core.context().getString(R.string.S_Login_user_locked_ERROR);
                    break;

                case ERROR_CODE_CANNOT_CREATE_PATIENT:
                    localizedDescription = Core.context().getString(R.string.S_Unable_to_Create_Account);
                    break;

                case ERROR_CODE_CANNOT_CREATE_PATIENT_EMAIL_TAKEN:
                    if (args != null && args.length > 0) {
                        localizedDescription = Core.context().getString(R.string.S_Username_already_taken_ERROR, args);
                    } else {
                        localizedDescription = Core.context().getString(R.string.S_Unable_to_Create_Account);
                    }
                    break;

                case ERROR_CODE_APPOINTMENT_ALREADY_EXISTS:
                    localizedDescription = Core.context().getString(R.string.S_Appointment_already_exists_ERROR);
                    break;

                case ERROR_CODE_NEW_APPOINTMENT_ALREADY_EXISTS:
                    localizedDescription = Core.context().getString(R.string.S_Appointment_already_exists_ERROR);
                    break;

                // With no arguments the stored description is kept and may still be empty, which
                // lets the fallbacks below take over.
                case ERROR_CODE_DIRECT_MESSAGING_NOT_ENABLED_FOR_RECIPIENT:
                    if (args != null && args.length > 0) {
                        localizedDescription = Core.context().getString(R.string.S_Direct_messaging_not_enabled_VALUE, args);
                    }
                    break;
                case ERROR_CODE_INVITATION_NO_LONGER_VALID:
                    localizedDescription = Core.context().getString(R.string.S_Invitation_No_Longer_Valid_ERROR);
                    break;
                case ERROR_CODE_INVALID_AUTHORIZATION_CODE:
                    localizedDescription = Core.context().getString(R.string.S_Access_Code_Invalid_MESSAGE);
                    break;
            }
        }

        // Each fallback below runs only while the text is still empty, so the first one that
        // yields text wins. The unknown-host check comes before the timeout check.
        if (TextUtils.isEmpty(localizedDescription) && mCause != null) {
            if (mCause instanceof RetrofitException) {
                if (mCause.getCause() != null) {
                    if (mCause.getCause() instanceof UnknownHostException) {
                        localizedDescription = Core.context().getString(R.string.S_Network_error_MESSAGE);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(localizedDescription) && mCause != null) {
            if (mCause instanceof RetrofitException) {
                if (mCause.getCause() != null) {
                    if (mCause.getCause() instanceof SocketTimeoutException) {
                        localizedDescription = Core.context().getString(R.string.S_Timeout_error_MESSAGE);
                    }
                }
            }
        }

        // This runs before the response body fallback, so the body text is used only when the
        // cause has no message of its own.
        if (TextUtils.isEmpty(localizedDescription) && mCause != null) {
            localizedDescription = mCause.getLocalizedMessage();
        }

        if (TextUtils.isEmpty(localizedDescription) && mCause != null) {
            if (mCause instanceof RetrofitException) {
                if (((RetrofitException) mCause).getResponse() != null) {
                    RetrofitException e = (RetrofitException) mCause;
                    localizedDescription = e.getResponse().body().toString();
                }
            }
        }

        // This last resort means the method never returns null or an empty string.
        if (TextUtils.isEmpty(localizedDescription)){
            localizedDescription = Core.context().getString(R.string.S_Error_Bang);
        }

        return localizedDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    /**
     * Returns the cause passed to setCause rather than a constructor-set cause, which the default
     * constructor leaves unset.
     */
    @Override
    public Throwable getCause() {
        return mCause;
    }

    public void setCause(Throwable cause) {
        mCause = cause;
    }

}
