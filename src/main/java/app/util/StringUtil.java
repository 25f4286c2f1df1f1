package app.util;

/**
 * Utility for {@link String} class.
 */
public abstract class StringUtil {

    /**
     * Returns {@code true} if the given string is null or is the empty string.
     */
    public static boolean isBlank(String string) {
        // Whitespace-only strings are not blank.
        return string == null || string.isEmpty();
    }

    /**
     * Null and "" count as equal to each other; otherwise this is plain equals.
     */
    public static boolean equalsOrBothEmpty(String a, String b) {
        if (isBlank(a) && isBlank(b)) {
            return true;
        } else if (isBlank(a) || isBlank(b)) {
            return false;
        } else {
            return a.equals(b);
        }
    }
}
