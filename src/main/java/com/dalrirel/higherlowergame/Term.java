/*
 * Gson model of one term, where the JSON keys keyword, image and author map to differently named
 * fields, and searchVolume is read as a double.
 */
package com.dalrirel.higherlowergame;

import com.google.gson.annotations.SerializedName;

public class Term {
    @SerializedName("keyword")
    public String title;

    @SerializedName("image")
    public String imageName;

    @SerializedName("imageAttributionUrl")
    public String imageAttributionUrl;

    @SerializedName("searchVolume")
    public double searchVolume;

    @SerializedName("author")
    public String imageAuthor;
}
