/*
 * Converts between challenges and their stored Gson entities field by field, building new lists
 * that keep the input order. The only renamed field is the unlocked pack id, which the entity
 * holds as packId.
 */
package com.dalrirel.higherlowergame.challenges;

import java.util.ArrayList;
import java.util.List;

class ChallengeEntityMapper {
    static List<ChallengeEntity> mapChallengesToEntities(List<Challenge> challenges) {
        List<ChallengeEntity> challengeEntities = new ArrayList<>();
        for (Challenge challenge : challenges) {
            ChallengeEntity challengeEntity = new ChallengeEntity();
            challengeEntity.completed = challenge.completed;
            challengeEntity.challengeScore = challenge.challengeScore;
            challengeEntity.description = challenge.description;
            challengeEntity.packId = challenge.unlockedPackId;

            challengeEntities.add(challengeEntity);
        }
        return challengeEntities;
    }

    static List<Challenge> mapEntitiesToChallenges(List<ChallengeEntity> entities) {
        List<Challenge> challenges = new ArrayList<>();
        for (ChallengeEntity entity : entities) {
            // The four-argument constructor restores completed and the unlocked pack id as well as
            // the description and score.
            Challenge challenge = new Challenge(entity.description, entity.challengeScore, entity.completed, entity.packId);
            challenges.add(challenge);
        }
        return challenges;
    }
}
