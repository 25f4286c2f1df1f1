/*
 * Declares the saved-TV queries: list all, find by name, insert, delete one, and delete all.
 */
package dao;

import java.util.List;

import db.SavedDevice;

public interface TaskDao {

    List<SavedDevice> getAll();

    SavedDevice findByName(String name);

    void insert(SavedDevice device);

    void delete(SavedDevice device);

    void deleteAll();
}
