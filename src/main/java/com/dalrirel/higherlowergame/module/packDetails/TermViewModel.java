/*
 * Holds one term's display data and passes it between Android components as a Parcelable by
 * packing all five fields into a single string array.
 */
package com.dalrirel.higherlowergame.module.packDetails;

import android.os.Parcel;
import android.os.Parcelable;

public class TermViewModel implements Parcelable {
    public String title;

    public String imagePath;

    public String attributionUrl;

    public String attributionName;

    public double searchVolume;

    public TermViewModel() {

    }

    public TermViewModel(Parcel parcel) {
        // The array is read in the order title, image path, attribution URL, attribution name,
        // search volume, which must match the order writeToParcel uses.
        String[] data = new String[5];

        parcel.readStringArray(data);

        title = data[0];
        imagePath = data[1];
        attributionUrl = data[2];
        attributionName = data[3];
        // searchVolume travels as text; parsing the output of Double.toString gives back the same
        // double.
        searchVolume = Double.parseDouble(data[4]);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { title, imagePath, attributionUrl, attributionName, Double.toString(searchVolume) });
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public TermViewModel createFromParcel(Parcel source) {
            return new TermViewModel(source);
        }

        @Override
        public TermViewModel[] newArray(int size) {
            return new TermViewModel[size];
        }
    };
}
