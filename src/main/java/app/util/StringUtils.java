package app.util;

import android.util.Patterns;


/**
 * Text helpers: letter case, the checks of sign-up and password forms, and the field encoding of
 * AppUtils under the names some screens call.
 */
public class StringUtils {

    /** Each word with its first letter upper-cased and the rest lower-cased: "ST. LUKE'S" gives "St. Luke's". */
    public static String toTitleCase(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                out.append(c);
            } else if (startOfWord) {
                out.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                out.append(Character.toLowerCase(c));
            }
        }
        return out.toString();
    }

    /** Each word with its first letter upper-cased, the rest as given. */
    public static String capitalizeWords(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            out.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** At least one lower-case letter, one upper-case letter, one digit and one other character. */
    public static boolean isStrongPassword(String password) {
        if (password == null) return false;
        boolean lower = false, upper = false, digit = false, special = false;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else if (!Character.isWhitespace(c)) special = true;
        }
        return lower && upper && digit && special;
    }

    /** A number as written: optional minus sign, digits, optional decimals ("-12.5"). */
    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("-?\\d+(\\.\\d+)?");
    }

    /** Only the digits 0-9, at least one. */
    public static boolean isDigitsOnly(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static String encryptWithKey(String field, String value) {
        return AppUtils.encryptWithKey(field, value);
    }

    public static String decryptWithKey(String field, String value) {
        return AppUtils.decryptWithKey(field, value);
    }

    /** The field decoded as it is stored, e.g. the profile's password. */
    public static String decryptRaw(String field, String value) {
        return AppUtils.decryptWithKey(field, value);
    }
}
