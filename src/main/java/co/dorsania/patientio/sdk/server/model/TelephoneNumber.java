/*
 * Turns a stored phone number into a single display string. It prefers the preformatted form and
 * otherwise joins country code and number.
 */
package co.dorsania.patientio.sdk.server.model;

import android.text.TextUtils;

public class TelephoneNumber {

    private String CountryCode;
    private String FormattedNumber;
    private String Number;

    /**
     * Returns null rather than an empty string when nothing is usable. CountryCode "44" with
     * Number "123" and no FormattedNumber gives "44-123". Number alone gives "123" without a dash.
     */
    public String createTelephoneNumberString(){
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(FormattedNumber)) {
            builder.append(FormattedNumber);
        } else {
            if (!TextUtils.isEmpty(CountryCode)) {
                builder.append(CountryCode);
            }

            if (!TextUtils.isEmpty(Number)) {
                if (builder.length() > 0)
                    builder.append('-');
                builder.append(Number);
            }
        }

        return builder.length() > 0 ? builder.toString() : null;
    }

}
