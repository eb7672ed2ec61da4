package co.dorsania.patientio.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * The checks the forms apply before anything is sent.
 */
public class ValidationUtils {

    public static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isEmailValid(String email) {
        // Surrounding spaces are ignored for the check, but the caller's value is not trimmed.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A phone number is optional; one that is given must look like a phone number. */
    public static boolean isPhoneValid(String phone) {
        // The empty check comes first, so null or "" counts as valid.
        return TextUtils.isEmpty(phone) || Patterns.PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        // Length counts chars, so some emoji count as two.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
