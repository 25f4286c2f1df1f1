package app.util;

import org.apache.thrift.TEnum;

/**
 * Flags combine as bit masks by OR of each TEnum's value.
 */
public abstract class FlagUtils {

    /**
     * Combine the passed flags and return resultant integer.
     *
     * @param  sum the initial sum of combined flags
     * @param  flags the flags that should be combined
     *
     * @return the integer created from combined flags.
     */
    public static int orFlags(final int sum,
                              final TEnum... flags) {
        int result = sum;
        for (TEnum next : flags) {
            // Flags sharing bits simply overlap, and an empty array leaves the sum unchanged.
            result |= next.getValue();
        }
        return result;
    }

    public static int toMask(final TEnum... flags) {
        return orFlags(0, flags);
    }

    /**
     * Return true if all of the passed flags are set in flags.
     *
     * @param  flags the flags to be compared with.
     * @param  flagsToCheck a list of flags to check for.
     *
     * @return true if flagsToCheck are all set in flags, otherwise false
     */
    public static boolean containsAll(final int flags, final TEnum... flagsToCheck) {

        // With no flags to check the mask is 0 and this returns true for any flags.
        final int mask = toMask(flagsToCheck);
        final boolean result = (flags & mask) == mask;

        return result;
    }

    /**
     * Return true if any of the passed flags are set in flags.
     *
     * @param  flags the flags to be compared with
     * @param  flagsToCheck a list of flags to check for
     *
     * @return true if any flagsToCheck are set in flags, otherwise false
     */
    public static boolean containsAny(final int flags, final TEnum... flagsToCheck) {
        // With no flags to check this returns false, the opposite of containsAll for empty input.
        return (flags & toMask(flagsToCheck)) != 0;
    }
}
