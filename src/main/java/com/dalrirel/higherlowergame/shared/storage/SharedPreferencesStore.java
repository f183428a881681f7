/*
 * Stores string key-value pairs in a private preferences file whose name comes from a string
 * resource. It takes its Context from the application singleton, so callers construct it without
 * passing one.
 */
package com.dalrirel.higherlowergame.shared.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.AndroidApplication;

public class SharedPreferencesStore implements IPersistToStorage {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesStore() {
        Context context = AndroidApplication.getInstance();
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        // Returns null when the key has never been stored.
        return sharedPreferences.getString(key, null);
    }

    @Override
    public void storeString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
