/*
 * Lazily creates and caches one Room database, stored under the name saved_devices and built from
 * the application context, so the database does not keep an activity alive.
 */
package db;

import android.content.Context;

import androidx.room.Room;

import com.beldenix.universal.tv.remote.control.roku.database.AppDatabase;

/**
 * Holds the one Room database of saved TVs.
 */
public final class DeviceDatabase {
    public static DeviceDatabase instance;
    public final AppDatabase database;

    public DeviceDatabase(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "saved_devices").build();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore the
     * context they pass.
     */
    public static synchronized DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDatabase(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
