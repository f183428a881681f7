/*
 * Loads a question pack by id and drives the pack details view from it, choosing owned, unowned or
 * premium controls from the pack's runtime type. For owned packs it starts a terms download with
 * itself as the callback. A successful download is cached as JSON in the app's private terms
 * directory before the view is told terms are ready, and a failed one is still treated as ready if
 * an earlier cached file exists. Premium packs get a price label from the purchase provider. Every
 * load also pushes the image, high score, description, game launch data and any current challenge
 * to the view.
 */
package com.dalrirel.higherlowergame.module.packDetails;

import android.content.Context;

import com.dalrirel.higherlowergame.IDownloadTerms;
import com.dalrirel.higherlowergame.IGetHighScores;
import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.IHandleTermsLoaded;
import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.Term;
import com.dalrirel.higherlowergame.UnownedPack;
import com.dalrirel.higherlowergame.challenges.Challenge;
import com.dalrirel.higherlowergame.challenges.IChallengeService;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleProductPriceFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class PackDetailsPresenter implements IHandleTermsLoaded {

    private IDisplayPackDetails view;
    private IGetQuestionPacks packRepo;
    private IDownloadTerms termsLoader;
    private IGetHighScores highScoreRepo;
    private IPurchaseFromIapProvider packPriceHelper;
    private IChallengeService challengeService;
    /**
     * Any Date fields inside Term objects are written in this pattern when terms are cached as
     * JSON.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();

    public PackDetailsPresenter(
            IDisplayPackDetails view,
            IPersistToStorage storage,
            IGetQuestionPacks packRepo,
            IDownloadTerms termsLoader,
            IGetHighScores highScoreRepo,
            IPurchaseFromIapProvider packPriceHelper,
            IChallengeService challengeService) {

        this.view = view;
        this.packRepo = packRepo;
        this.termsLoader = termsLoader;
        this.highScoreRepo = highScoreRepo;
        this.packPriceHelper = packPriceHelper;
        this.challengeService = challengeService;
    }

    public void loadPackDetails(final String packId) {


        // packId must resolve to a pack; a null result matches no type branch and then fails when
        // pack.leaderBoardId is read below.
        final QuestionPack pack = packRepo.getPackById(packId);

        // The three type checks are independent, and a pack that matches none still gets the
        // common display further down.
        if (pack instanceof OwnedPack) {
            // The play button is made visible here, but it gets its click handler only when the
            // callback reaches termsDidFinishLoadingForPack or termsDidFailToLoadForPack.
            termsLoader.beginLoadTermsForPack(packId, this);
            view.setupInterfaceForOwnedPack();
        }

        if (pack instanceof UnownedPack) {
            view.setupInterfaceForUnownedPack();
        }

        if (pack instanceof PremiumPack) {

            try {
                packPriceHelper.getProductPrice(pack.purchaseId, new IHandleProductPriceFromIapProvider() {
                    @Override
                    public void handle(String price) {

                        // A missing price falls back to a bare Buy label; otherwise a price of
                        // 0.99 gives the label "Buy 0.99".
                        if(price == null) {
                            String defaultMessage = "Buy";
                            view.setupInterfaceForPremiumPack(defaultMessage);
                            return;
                        }

                        String priceLabel = "Buy " + price;
                        view.setupInterfaceForPremiumPack(priceLabel);
                    }
                });

            } catch (Exception e) {
                // Any exception from the price request also leaves the plain Buy label.
                view.setupInterfaceForPremiumPack("Buy");
            }
        }

        // The score read once here feeds both the on-screen score and the GameViewData handed to
        // the game.
        final int highScore = highScoreRepo.getHighScore(pack.leaderBoardId);

        view.displayImage(pack.cardDetailsPortraitImageName);
        view.displayHighScore(highScore);
        view.displayDescription(pack.description);
        view.setupStartGameIntent(new GameViewData(pack.id, pack.leaderBoardId, pack.socialHashTag, highScore));

        presentChallenge();
    }

    private void presentChallenge() {
        final Challenge challenge = challengeService.currentChallenge();
        // With no current challenge, the view's challenge panel is left untouched.
        if(challenge == null) return;

        view.displayCurrentChallenge(challenge.description);
    }

    @Override
    public void termsDidFinishLoadingForPack(List<Term> terms, String questionPackId) {
        // The view is told terms are ready only after the cache file is written. A write error is
        // routed to the failure path, which can still succeed if an older cached file exists.
        try {
            writeTermsToStorage(terms, questionPackId);
            view.handleTermsLoaded();
        } catch (IOException e) {
            e.printStackTrace();
            termsDidFailToLoadForPack(questionPackId);

        }
    }

    private void writeTermsToStorage(List<Term> terms, String questionPackId) throws IOException {

        // Without an application instance nothing is written, yet the caller still reports success
        // to the view.
        if (AndroidApplication.getInstance() == null) return;

        File directory = AndroidApplication.getInstance().getDir("terms", Context.MODE_PRIVATE);
        File file = new File(directory, questionPackId + ".json");
        // FileWriter replaces any earlier contents, so each successful download overwrites
        // terms/<packId>.json. Closing in finally releases the file even if serialising or writing
        // throws.
        FileWriter writer = new FileWriter(file);
        try {
            String packTermsJson = gson.toJson(terms);
            writer.write(packTermsJson);
        } finally {
            writer.close();
        }
    }

    @Override
    public void termsDidFailToLoadForPack(String questionPackId) {
        // A failed download is tolerated when terms for this pack were cached by an earlier load.
        if(packTermsExist(questionPackId)) {
            view.handleTermsLoaded();
            return;
        }

        view.showTermsLoadFailedMessage();
    }

    private boolean packTermsExist(String questionPackId) {
        File directory = AndroidApplication.getInstance().getBaseContext().getDir("terms", Context.MODE_PRIVATE);
        File termsFile = new File(directory, questionPackId + ".json");
        // Only the file's existence is checked, not whether it holds valid terms.
        return termsFile.exists();
    }
}
