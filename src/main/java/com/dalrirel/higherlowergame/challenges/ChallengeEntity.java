/*
 * Gson shape of a stored challenge: each field is read and written under the JSON key in its
 * SerializedName, and packId carries the challenge's unlocked pack id.
 */
package com.dalrirel.higherlowergame.challenges;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChallengeEntity {
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("completed")
    @Expose
    public boolean completed;
    @SerializedName("challengeScore")
    @Expose
    public int challengeScore;
    @SerializedName("packId")
    @Expose
    public String packId;
}
