/*
 * Holds one handle() method whose body is empty, so calling it does nothing.
 */
package com.dalrirel.higherlowergame.module.game;

public class WikiPopupTestHandler {
    public void handle() {
    }
}
