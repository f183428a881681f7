/*
 * Read-only lookup of a string stored under a key or path.
 */
package com.dalrirel.higherlowergame;

public interface IReadFromStorage {

    String getString(String path);
}
