package app.identity;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the identifier of this device on the network.
 */
public final class UuidGenerator {

    public static String generate(Context context) {
        // Gives a new random value on every call: 32 hex digits with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
