/*
 * Declares what a pack details screen shows for its presenter: which purchase control to show, the
 * pack's image, score and description, the game launch data, and the outcome of loading terms.
 */
package com.dalrirel.higherlowergame.module.packDetails;

import com.dalrirel.higherlowergame.module.game.GameViewData;

public interface IDisplayPackDetails {
    void setupInterfaceForOwnedPack();

    void displayHighScore(int highScore);

    void displayDescription(String description);

    void setupStartGameIntent(GameViewData gameViewData);

    void displayImage(String imageName);

    void setupInterfaceForUnownedPack();

    void setupInterfaceForPremiumPack(String productPrice);

    void displayCurrentChallenge(String challengeDescription);

    void handleTermsLoaded();

    void showTermsLoadFailedMessage();
}
