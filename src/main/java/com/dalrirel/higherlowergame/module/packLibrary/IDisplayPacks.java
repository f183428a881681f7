/*
 * View operations the presenter calls to push pack lists, challenge text and empty-state titles.
 * PackLibraryActivity implements them against its layout.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import java.util.List;

public interface IDisplayPacks {
    void displayOwnedPacks(List<PackCard> packCards, Boolean showTeaserCard);
    void displayUnownedPacks(List<PackCard> packCards);
    void displayPremiumPacks(List<PackCard> packCards);
    void displayCurrentChallenge(String challengeDescription);
    void updateUnownedPacksText();
    void updatePremiumPacksText();
}
