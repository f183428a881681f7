/*
 * Keeps the challenge list as one JSON string under the key "challenges" in storage. getAll parses
 * that string through ChallengeEntity into Challenge objects, and setChallengeAsCompleted reads
 * the list, edits it and writes the whole list back. ensureChallengesExistOnDisk copies the value
 * from localAssetGetter when storage holds none, which gives getAll a string to parse.
 */
package com.dalrirel.higherlowergame.challenges;

import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.IReadFromStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ChallengeRepository implements IChallengeRepository {

    private static final String CHALLENGE_STORAGE_KEY = "challenges";
    private IPersistToStorage storage;
    private Gson gson;
    private IReadFromStorage localAssetGetter;

    public ChallengeRepository(IPersistToStorage storage, IReadFromStorage localAssetGetter) {
        this.storage = storage;
        this.localAssetGetter = localAssetGetter;
        gson = new Gson();
    }

    @Override
    public List<Challenge> getAll() {
        String challengeJson = storage.getString(CHALLENGE_STORAGE_KEY);
        // The anonymous TypeToken subclass keeps the generic list type that erasure would
        // otherwise drop, so Gson builds ChallengeEntity elements.
        Type listType = new TypeToken<List<ChallengeEntity>>() {
        }.getType();
        List<ChallengeEntity> entities = gson.fromJson(challengeJson, listType);

        return ChallengeEntityMapper.mapEntitiesToChallenges(entities);

    }

    @Override
    public void setChallengeAsCompleted(int challengeScore, String unlockedPackId) {
        List<Challenge> challenges = getAll();
        // Matches by score and stops at the first match, so only one of several challenges sharing
        // a score is marked. With no match, the list is written back unchanged.
        for (Challenge challenge : challenges) {
            if (challenge.challengeScore == challengeScore) {
                challenge.completed = true;
                challenge.unlockedPackId = unlockedPackId;
                break;
            }
        }

        List<ChallengeEntity> entities = ChallengeEntityMapper.mapChallengesToEntities(challenges);
        String challengeJson = gson.toJson(entities);
        storage.storeString(CHALLENGE_STORAGE_KEY, challengeJson);
    }

    @Override
    public void ensureChallengesExistOnDisk() {
        String challengeJson = storage.getString(CHALLENGE_STORAGE_KEY);
        if (challengeJson == null) {
            challengeJson = localAssetGetter.getString(CHALLENGE_STORAGE_KEY);
            storage.storeString(CHALLENGE_STORAGE_KEY, challengeJson);
        }
    }
}
