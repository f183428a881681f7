package com.dalrirel.higherlowergame.shared.storage;

import com.dalrirel.higherlowergame.IReadFromStorage;
import com.dalrirel.higherlowergame.shared.AndroidApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data files shipped in the app's assets: getString("categories") returns the text of
 * categories.json, or null when there is no such asset.
 */
public class PackageStore implements IReadFromStorage {

    @Override
    public String getString(String name) {
        try {
            InputStream inputStream = AndroidApplication.getInstance().getAssets().open(name + ".json");
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            inputStream.close();
            return text.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
