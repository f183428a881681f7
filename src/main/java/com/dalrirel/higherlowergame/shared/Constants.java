package com.dalrirel.higherlowergame.shared;

public class Constants {
    /**
     * Term images live on the terms server, under /images/<packId>/; the terms.api.url setting
     * points both at another server.
     */
    public static final String IMAGE_PATH = System.getProperty("terms.api.url", "https://api.example") + "/images/";
}
