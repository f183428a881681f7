package com.dalrirel.higherlowergame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated name of the app's own C2D_MESSAGE permission.
     */
    public static final String C2D_MESSAGE = "com.dalrirel.higherlowergame.permission.C2D_MESSAGE";
  }
}
