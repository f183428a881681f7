/*
 * Carries a game session's pack id, leaderboard id, hashtag, challenge text, current score and
 * best score between screens as a Parcelable. It is flattened into an array of six strings, with
 * the two scores written as decimal text and parsed back, so writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.dalrirel.higherlowergame.module.game;

import android.os.Parcel;
import android.os.Parcelable;

public class GameViewData implements Parcelable {
    private String packId;
    private String leaderBoardId;
    private String socialHashTag;
    private String challengeDescription;
    private int currentScore;
    private int highScore;

    /**
     * The challenge description starts null and the current score 0 until their setters change
     * them.
     */
    public GameViewData(String packId, String leaderboardId, String socialHashTag, int highScore) {
        this.packId = packId;
        this.leaderBoardId = leaderboardId;
        this.socialHashTag = socialHashTag;
        this.highScore = highScore;
    }

    public GameViewData(Parcel in) {
        // The length must match the six strings that writeToParcel writes, because readStringArray
        // fills an array of the given size; the indexes follow the write order.
        String[] array = new String[6];
        in.readStringArray(array);
        packId = array[0];
        leaderBoardId = array[1];
        socialHashTag = array[2];
        challengeDescription = array[3];
        // parseInt reverses Integer.toString on the write side, e.g. "12" back to 12.
        currentScore = Integer.parseInt(array[4]);
        highScore = Integer.parseInt(array[5]);
    }

    public String getPackId() {
        return packId;
    }

    public String getLeaderBoardId() {
        return leaderBoardId;
    }

    public String getSocialHashTag() {
        return socialHashTag;
    }

    public String getChallengeDescription() {
        return this.challengeDescription;
    }
    public void setChallengeDescription(String challengeDescription) {
        this.challengeDescription = challengeDescription;
    }

    public void setCurrentScore(int score) {
        currentScore = score;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public int getHighScore() {
        return highScore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] array = new String[]{packId, leaderBoardId, socialHashTag, challengeDescription, Integer.toString(currentScore), Integer.toString(highScore)};
        dest.writeStringArray(array);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, as when the game over
     * screen calls getParcelableExtra("GAME_DATA").
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GameViewData createFromParcel(Parcel in) {
            return new GameViewData(in);
        }

        public GameViewData[] newArray(int size) {
            return new GameViewData[size];
        }
    };
}
