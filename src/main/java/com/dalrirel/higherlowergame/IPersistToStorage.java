/*
 * Key-value storage that can write strings as well as read them.
 */
package com.dalrirel.higherlowergame;

public interface IPersistToStorage extends IReadFromStorage {

    void storeString(String key, String text);
}
