/*
 * Orders and joins first and last names for display. The family name goes first when either name
 * holds CJK ideographs or the default locale's country is in a fixed list. formatName builds the
 * full name and casualName picks one name, both using containsCJK and isLastNameFirstLocale for
 * that choice.
 */
package co.dorsania.patientio.sdk.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LangUtils {

    public static String formatName(String firstName, String lastName) {

        boolean isLastNameFirst = containsCJK(firstName) || containsCJK(lastName) || isLastNameFirstLocale(Locale.getDefault());
        String firstDisplayName = isLastNameFirst ? lastName : firstName;
        String secondDisplayName = isLastNameFirst ? firstName : lastName;

        // CJK names are joined with no space and others with one space, added only when both parts
        // are non-empty. For example, "Jane" and "Doe" in a US locale give "Jane Doe".
        String seperator = containsCJK(firstName) || containsCJK(lastName) ? "" : " ";
        StringBuilder fullNameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(firstDisplayName)) {
            fullNameBuilder.append(firstDisplayName);
        }

        if (!TextUtils.isEmpty(secondDisplayName)) {
            if (fullNameBuilder.length() > 0) {
                fullNameBuilder.append(seperator);
            }
            fullNameBuilder.append(secondDisplayName);
        }

        return fullNameBuilder.toString();
    }

    public static String casualName(String firstName, String lastName) {

        boolean isLastNameFirst = isLastNameFirstLocale(Locale.getDefault()) || containsCJK(firstName) || containsCJK(lastName);
        String firstDisplayName = isLastNameFirst ? lastName : firstName;

        // When the preferred name is null or empty the other one is used, and if both are empty
        // the result is "", never null.
        if (TextUtils.isEmpty(firstDisplayName)) {
            String secondDisplayName = isLastNameFirst ? firstName : lastName;
            if (!TextUtils.isEmpty(secondDisplayName)) {
                firstDisplayName = secondDisplayName;
            } else {
                firstDisplayName = "";
            }
        }

        return firstDisplayName;
    }

    //
    // Unicode CJK Ideographs Blocks
    //
    public static boolean containsCJK(String inStr) {

        if (TextUtils.isEmpty(inStr)) {
            return false;
        }

        int inStrLegth = inStr.length();
        for (int i = 0; i < inStrLegth; i++) {

            char inChar = inStr.charAt(i);
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(inChar);

            // Only the unified ideographs, extension A and compatibility ideograph blocks count;
            // kana and Hangul lie in other blocks and do not match.
            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock) ||
                Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(unicodeBlock) ||
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(unicodeBlock)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLastNameFirstLocale(Locale locale) {

        if (locale == null || TextUtils.isEmpty(locale.getCountry())) {
            return false;
        }

        // The country code is upper-cased before the comparison, and a null locale or one without
        // a country gives false.
        String country = locale.getCountry().toUpperCase();
        String[] lastNameFirstCountryCodes = {"HK", "CN", "JP", "KR", "TW"};
        for (String lastNameFirstCountryCode : lastNameFirstCountryCodes) {
            if (lastNameFirstCountryCode.equals(country)) {
                return true;
            }
        }

        return false;
    }
}
