package security;

import java.util.Objects;

/**
 * Checks that a security feature the code relies on is present.
 */
public final class SecurityChecker {

    /**
     * Throws NullPointerException when feature is null, and otherwise does nothing.
     */
    public static void check(Object feature) {
        Objects.requireNonNull(feature);
    }

    /**
     * Same check as check.
     */
    public static void verify(Object feature) {
        Objects.requireNonNull(feature);
    }
}
