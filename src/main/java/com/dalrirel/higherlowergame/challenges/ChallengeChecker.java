/*
 * Unlocks packs to match the number of completed challenges. checkCompletedChallenges reads every
 * pack from the pack repository, counts the ones that are still UnownedPack instances, and counts
 * the completed challenges from the challenge repository. It then marks the first unowned packs,
 * in list order, as owned through storePackOwned. How many it unlocks is the completed count minus
 * the result of 3 minus the unowned count.
 */
package com.dalrirel.higherlowergame.challenges;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.UnownedPack;

import java.util.ArrayList;
import java.util.List;

public class ChallengeChecker {
    private IChallengeRepository challengeRepository;
    private IGetQuestionPacks questionPackRepo;

    public ChallengeChecker(IChallengeRepository challengeRepository, IGetQuestionPacks questionPackRepo) {
        this.challengeRepository = challengeRepository;
        this.questionPackRepo = questionPackRepo;
    }

    public void checkCompletedChallenges(){

        List<QuestionPack> packs = questionPackRepo.getAllPacks();
        int remainingPacks = getNumberOfUnownedPacks(packs);

        int completedChallenges = getNumberOfCompletedChallenges();
        List<QuestionPack> remainingLockedPacks = getLockedPacks(packs);

        // Example: 2 unowned packs give 3 - 2 = 1, and with 2 completed challenges numberToUnlock
        // is 2 - 1 = 1, so the first unowned pack is stored as owned. A result of zero or below
        // skips the loop entirely.
        int availableUnlockPacks = 3 - remainingPacks;
        int numberToUnlock = completedChallenges - availableUnlockPacks;

        for (int i = 0; i < numberToUnlock; i++) {
            QuestionPack packToUnlock = remainingLockedPacks.get(i);
            questionPackRepo.storePackOwned(packToUnlock.id);
        }
    }

    private List<QuestionPack> getLockedPacks(List<QuestionPack> packs) {
        List<QuestionPack> remainingLockedPacks =  new ArrayList<>();
        for (QuestionPack pack : packs) {
            if(pack instanceof UnownedPack){
                remainingLockedPacks.add(pack);
            }
        }
        return remainingLockedPacks;
    }

    private int getNumberOfCompletedChallenges() {
        int completedChallenges = 0;
        for (Challenge challenge : challengeRepository.getAll()) {
            if(challenge.completed){
               completedChallenges++;
            }
        }
        return completedChallenges;
    }

    private int getNumberOfUnownedPacks(List<QuestionPack> packs) {
        int remainingPacks = 0;
        for (QuestionPack pack : packs) {
            if(pack instanceof UnownedPack){
                remainingPacks++;
            }
        }
        return remainingPacks;
    }
}
