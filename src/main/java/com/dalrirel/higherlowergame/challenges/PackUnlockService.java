/*
 * Unlocks one random pack: it filters the repository's packs down to UnownedPack instances, picks
 * one with equal chance, stores it as owned and returns its id. When no unowned pack is left it
 * stores nothing and returns null.
 */
package com.dalrirel.higherlowergame.challenges;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.UnownedPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PackUnlockService implements IUnlockPacks {

    private IGetQuestionPacks packRepo;

    public PackUnlockService(IGetQuestionPacks packRepo) {
        this.packRepo = packRepo;
    }

    @Override
    public String unlockPack() {
        List<UnownedPack> unownedPacks = getUnownedPacks(packRepo.getAllPacks());

        if (anyUnownedPacks(unownedPacks)) {
            String id = selectRandomPackId(unownedPacks);
            packRepo.storePackOwned(id);
            return id;
        }

        return null;
    }

    private boolean anyUnownedPacks(List<UnownedPack> unownedPacks) {
        return unownedPacks.size() > 0;
    }

    private List<UnownedPack> getUnownedPacks(List<QuestionPack> packs) {
        List<UnownedPack> unownedPacks = new ArrayList<>();
        for (QuestionPack pack : packs) {
            if (pack instanceof UnownedPack) {
                unownedPacks.add((UnownedPack) pack);
            }
        }
        return unownedPacks;
    }

    private String selectRandomPackId(List<UnownedPack> unownedPacks) {
        Random generator = new Random();
        // nextInt needs a positive bound, which the size check in unlockPack guarantees; for
        // example, 3 unowned packs give an index of 0, 1 or 2.
        int index = generator.nextInt(unownedPacks.size());
        return unownedPacks.get(index).id;
    }
}
