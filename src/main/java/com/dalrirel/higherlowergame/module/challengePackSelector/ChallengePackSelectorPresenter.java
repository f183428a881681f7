/*
 * Counts taps on the hidden pack and turns them into view updates. The first tap shows the tap
 * message, each tap up to the limit raises the highlight by ten percent, and the tenth tap unlocks
 * the pack. Unlocking fetches the pack through IGetQuestionPacks to get its card image, then
 * resets the highlight, flips the card and flashes.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.QuestionPack;

public class ChallengePackSelectorPresenter {
    private final int tapLimit = 10;
    private int timesTapped = 0;
    private IDisplayChallengePackSelector packSelectorView;
    private IGetQuestionPacks packGetter;

    public ChallengePackSelectorPresenter(IDisplayChallengePackSelector packSelectorView, IGetQuestionPacks packStore){
        this.packSelectorView = packSelectorView;
        this.packGetter = packStore;
    }


    /**
     * Traced: taps 1 to 9 set the alpha to 10 through 90; tap 10 sets 100, and then the unlock
     * resets it to 0; from tap 11 on no branch matches, so nothing changes.
     */
    public void tapToReveal(String unlockedPackId) {
        if(isFirstTap()){
            packSelectorView.displayTappedMessage();
        }
        this.timesTapped++;

        if(withinTapLimit()){
            packSelectorView.updateAlpha(timesTapped * 10);
        }

        if(reachedTapLimit()) {
            handleTapsFinished(unlockedPackId);
        }
    }

    private boolean withinTapLimit() {
        return this.timesTapped <= tapLimit;
    }

    private boolean reachedTapLimit(){
        return this.timesTapped == tapLimit;
    }

    private boolean isFirstTap(){
        return this.timesTapped == 0;
    }

    private void handleTapsFinished(String unlockedPackId){
        packSelectorView.updateMainMessage("BOOM! PACK UNLOCKED");
        packSelectorView.showSubHeading();
        packSelectorView.showButtons();

        QuestionPack unlockedPack = packGetter.getPackById(unlockedPackId);

        packSelectorView.updateAlpha(0);
        packSelectorView.flipCard(unlockedPack.cardImageName);
        packSelectorView.flash();
    }

}
