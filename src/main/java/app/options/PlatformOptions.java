package app.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

import app.platform.ChannelRegistry;
import app.util.Codec;
import app.util.Log;

/**
 * Remembers service lists by their hash, so a device whose hash is known needs no new exchange.
 * The lists live in memory while the platform runs and are kept in the app's preferences,
 * oldest first, up to the level set.
 */
public class PlatformOptions implements ChannelRegistry {
    public final SharedPreferences preferences;
    /**
     * Insertion order is the age order trim uses; the first key is the oldest.
     */
    public final Map<String, List> services = new LinkedHashMap<>();
    /**
     * No limit until setLevel is called.
     */
    public int level = Integer.MAX_VALUE;

    public PlatformOptions(Context context) {
        this.preferences = context.getSharedPreferences("platform_service_hashes", Context.MODE_PRIVATE);
    }

    public synchronized void onPlatformStart() {
        services.clear();
        // An entry that fails to decode or is not a string is dropped, and the load goes on.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                services.put(entry.getKey(), Codec.decode(Base64.decode((String) entry.getValue(), Base64.NO_WRAP)));
            } catch (TException | IllegalArgumentException | ClassCastException e) {
                Log.warning("PlatformOptions", "Dropping unreadable services for hash " + entry.getKey());
            }
        }
    }

    public synchronized void onPlatformStop() {
        // Stored entries are cleared first so the preferences mirror memory, minus entries that
        // fail to encode.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, List> entry : services.entrySet()) {
            try {
                editor.putString(entry.getKey(), Base64.encodeToString(Codec.encode(entry.getValue()), Base64.NO_WRAP));
            } catch (TException e) {
                Log.warning("PlatformOptions", "Cannot keep services for hash " + entry.getKey());
            }
        }
        // apply writes in the background and returns before the write finishes.
        editor.apply();
    }

    /** Stores the services under their hash; returns their encoded size, or -1 if they can't be encoded. */
    @Override
    public synchronized long getDurationMs(String hash, List values) {
        try {
            // Encoding first means a list that cannot be encoded is never stored.
            long size = Codec.encode(values).length;
            // Removing first moves a known hash to the newest end; put alone would keep its old
            // place.
            services.remove(hash);
            // A copy is kept so later changes to the caller's list leave the stored one as it is.
            services.put(hash, new ArrayList(values));
            trim();
            return size;
        } catch (TException e) {
            return -1L;
        }
    }

    @Override
    public synchronized List getSettings(String hash) {
        return services.get(hash);
    }

    @Override
    public synchronized boolean isAllowed(String hash) {
        return services.containsKey(hash);
    }

    /** Keeps at most this many hashes, dropping the oldest. */
    @Override
    public synchronized void setLevel(int level) {
        this.level = level;
        trim();
    }

    private void trim() {
        // A level of 0 or below empties the map.
        while (services.size() > level) {
            services.remove(services.keySet().iterator().next());
        }
    }
}
