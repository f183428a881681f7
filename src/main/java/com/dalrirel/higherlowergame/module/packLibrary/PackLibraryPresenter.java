/*
 * Turns the repository's full pack list into the screen's three sections and shows the current
 * challenge, all from its constructor. Each section is filtered from the same list by runtime
 * class, so each pack appears only in the section whose class it is an instance of. Sections are
 * pushed in a fixed order: owned, premium, unowned. Empty premium and unowned lists also trigger
 * the view's empty-state title update.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.UnownedPack;
import com.dalrirel.higherlowergame.challenges.Challenge;
import com.dalrirel.higherlowergame.challenges.IChallengeService;

import java.util.ArrayList;
import java.util.List;

public class PackLibraryPresenter {

    private IDisplayPacks packLibraryView;
    private IChallengeService challengeService;

    public PackLibraryPresenter(IDisplayPacks packLibraryView, IGetQuestionPacks questionPackRepository, IChallengeService challengeService) {
        this.packLibraryView = packLibraryView;
        this.challengeService = challengeService;
        presentPacks(questionPackRepository.getAllPacks());
        presentChallenge();
    }

    /**
     * Each call filters the same list again, so one pass over the packs runs per section.
     */
    private void presentPacks(List<QuestionPack> packs) {
        presentOwnedCards(packs, OwnedPack.class);
        presentPremiumCards(packs, PremiumPack.class);
        presentUnownedCards(packs, UnownedPack.class);
    }

    private void presentChallenge(){
        Challenge challenge = this.challengeService.currentChallenge();

        // With no current challenge, the challenge panel is left untouched.
        if (challenge == null)
        {
            return;
        }

        packLibraryView.displayCurrentChallenge(challenge.description);
    }

    /**
     * Keeps the input order and copies only the id and image name. For example, packs [owned A,
     * premium B, owned C] filtered by OwnedPack give cards for A and C.
     */
    private ArrayList<PackCard> createPackCardList(List<QuestionPack> packs, Class packType) {
        ArrayList<PackCard> packCards = new ArrayList<>();

        for(QuestionPack pack : packs) {
            if(packType.isInstance(pack)) {
                packCards.add(new PackCard(pack.id, pack.cardImageName));
            }
        }

        return packCards;
    }

    private void presentOwnedCards(List<QuestionPack> packs, Class packType) {
        ArrayList<PackCard> packCards = createPackCardList(packs, packType);
        // The teaser flag is worked out from the filtered owned list. In the example above it is
        // false, because two owned packs are found.
        packLibraryView.displayOwnedPacks(packCards, this.shouldShowTeaserCard(packCards));
    }

    // The teaser card is only shown when exactly one pack is owned.
    private boolean shouldShowTeaserCard(ArrayList<PackCard> packCards) {
        return packCards.size() == 1;
    }

    private void presentPremiumCards(List<QuestionPack> packs, Class packType) {
        ArrayList<PackCard> packCards = createPackCardList(packs, packType);
        packLibraryView.displayPremiumPacks(packCards);

        // The grid is still set, with an empty adapter, before the title is changed to its
        // empty-state text.
        if (packCards.size() == 0) {
            packLibraryView.updatePremiumPacksText();
        }
    }

    private void presentUnownedCards(List<QuestionPack> packs, Class packType) {
        ArrayList<PackCard> packCards = createPackCardList(packs, packType);
        packLibraryView.displayUnownedPacks(packCards);

        if(packCards.size() == 0) {
            packLibraryView.updateUnownedPacksText();
        }
    }
}
