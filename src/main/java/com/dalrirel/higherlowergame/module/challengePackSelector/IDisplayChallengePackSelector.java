/*
 * View actions the pack-reveal presenter drives, which ChallengePackSelectorActivity carries out
 * on its layout and card fragments.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

public interface IDisplayChallengePackSelector {
    void displayTappedMessage();

    void updateAlpha(int percentage);

    void updateMainMessage(String msg);

    void showSubHeading();

    void showButtons();

    void flipCard(String cardImageName);

    void flash();
}
