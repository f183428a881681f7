/*
 * Drives the game screen's data and end of round through injected interfaces, without touching
 * Android views itself. loadGame reads a pack's terms as a serialized JSON string, parses it with
 * Gson into Term objects, copies them into TermViewModel objects and hands the list to the view; a
 * failed read exits the game instead. At the end of a round, checkChallengeAndUpdateHighScore
 * saves a better score and then either completes the current challenge, unlocking a pack, or shows
 * the plain game over screen.
 */
package com.dalrirel.higherlowergame.module.game;

import com.dalrirel.higherlowergame.IGetHighScores;
import com.dalrirel.higherlowergame.IGetTermsFromCache;
import com.dalrirel.higherlowergame.IPersistHighScores;
import com.dalrirel.higherlowergame.Term;
import com.dalrirel.higherlowergame.challenges.IChallengeService;
import com.dalrirel.higherlowergame.challenges.IUnlockPacks;
import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GamePresenter {
    private IGetHighScores highScoreGetter;
    private IPersistHighScores highScoreRepo;
    private final IStartGame view;
    private final IGetTermsFromCache termsGetter;
    private final IHandleGameOver gameOverHandler;
    private final IChallengeService challengeService;
    private IUnlockPacks packUnlockService;

    public GamePresenter(IStartGame gameActivity, IGetTermsFromCache gameDataProvider,
                         IHandleGameOver gameOverHandler, IChallengeService currentChallengeService,
                         IGetHighScores highScoreGetter, IPersistHighScores highScoreRepo,
                         IUnlockPacks packUnlockService) {
        this.view = gameActivity;
        this.termsGetter = gameDataProvider;
        this.gameOverHandler = gameOverHandler;
        this.challengeService = currentChallengeService;
        this.highScoreGetter = highScoreGetter;
        this.highScoreRepo =  highScoreRepo;
        this.packUnlockService = packUnlockService;
    }

    void loadGame(GameViewData gameData) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Term> type at runtime, which
        // Gson needs in order to build Term elements.
        Type listType = new TypeToken<List<Term>>(){}.getType();
        List<Term> termList;
        String serializedTerms;
        try {
            serializedTerms = termsGetter.getSerializedTermsForPack(gameData.getPackId());
        } catch (IOException e) {
            this.view.exitGame();
            return;
        }
        termList = gson.fromJson(serializedTerms, listType);
        List<TermViewModel> viewModels = mapTermsToViewModel(termList);
        this.view.startGame(viewModels);
    }

    /**
     * Copies field by field; a null termList yields an empty list, so startGame gets a non-null
     * list.
     */
    private List<TermViewModel> mapTermsToViewModel(List<Term> termList) {
        List<TermViewModel> viewModels = new ArrayList<>();
        if(termList != null) {
            for(Term term: termList) {
                TermViewModel model = new TermViewModel();
                model.title = term.title;
                // Term's imageName and imageAuthor become imagePath and attributionName; the
                // adapter later prefixes imagePath with the pack's image folder.
                model.imagePath = term.imageName;
                model.attributionName = term.imageAuthor;
                model.attributionUrl = term.imageAttributionUrl;
                model.searchVolume = term.searchVolume;
                viewModels.add(model);
            }
        }
        return viewModels;
    }

    public void checkChallengeAndUpdateHighScore(String packId, int playerScore) {
        // Strictly greater, so tying the stored best saves nothing: with a best of 10, a score of
        // 10 leaves it as it is, while 11 is saved and shown.
        if(playerScore > highScoreGetter.getHighScore(packId)) {
            highScoreRepo.saveHighScore(packId, playerScore);
            view.setNewHighScore(playerScore);
        }

        // Runs whether or not the score was a new best, and exactly one of showChallengeCompleted
        // or showGameOver is called per round.
        if(challengeService.checkCurrentChallenge(playerScore)) {
            String challengeDescription = challengeService.currentChallenge().description;
            int challengeScore = challengeService.currentChallenge().challengeScore;
            // The pack name from unlockPack goes both to challengePassed and to the completion
            // message; the challenge's description and score are read before either call.
            String packUnlocked = packUnlockService.unlockPack();
            challengeService.challengePassed(challengeScore, packUnlocked);
            gameOverHandler.showChallengeCompleted(challengeDescription, packUnlocked);
        }
        else {
            gameOverHandler.showGameOver();
        }
    }
}
