package com.dalrirel.higherlowergame.shared.views;

/**
 * Provides a contract for all card objects
 */
public interface Card {}
