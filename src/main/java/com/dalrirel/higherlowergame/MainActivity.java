/*
 * Startup screen that prepares local data and then opens the pack library. onCreate puts pack and
 * challenge data into preference storage, checks completed challenges, and passes itself to the
 * application's product provider setup. Once the store connects, pack data is synced with the
 * remote product store, with this activity as the completion callback that opens the library. If
 * the store cannot connect, a toast is shown and the library opens without syncing.
 */
package com.dalrirel.higherlowergame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalrirel.higherlowergame.challenges.ChallengeChecker;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.challenges.IChallengeRepository;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.advertising.MoPubRewardedVideoAdHandler;
import com.dalrirel.higherlowergame.shared.data.ISyncQuestionPacks;
import com.dalrirel.higherlowergame.shared.data.PackSyncCompleteCallback;
import com.dalrirel.higherlowergame.shared.data.QuestionPackSyncroniser;
import com.dalrirel.higherlowergame.shared.purchasing.PurchaseProviderConnectionCallback;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

public class MainActivity extends AppCompatActivity implements PackSyncCompleteCallback, PurchaseProviderConnectionCallback {
    private ISyncQuestionPacks packSyncroniser;
    private ChallengeChecker challengeChecker;
    private IPersistToStorage diskStorage;
    private IReadFromStorage localAssetStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localAssetStore = new PackageStore();
        diskStorage = new SharedPreferencesStore();
        // Pack data is ensured on disk before any repository is built, because
        // QuestionPackRepository reads pack JSON from this same disk storage.
        packSyncroniser = new QuestionPackSyncroniser(localAssetStore, diskStorage);
        packSyncroniser.ensurePackDataExistsOnDisk();
        IChallengeRepository challengeRepository = new ChallengeRepository(diskStorage, localAssetStore);
        // Challenges must exist on disk before checkCompletedChallenges runs below.
        challengeRepository.ensureChallengesExistOnDisk();
        QuestionPackRepository packRepository = new QuestionPackRepository(diskStorage);
        challengeChecker = new ChallengeChecker(challengeRepository, packRepository);
        challengeChecker.checkCompletedChallenges();
        // Hands over this activity, whose callbacks either start the sync or open the library
        // directly.
        AndroidApplication.getInstance().setRemoteProductProvider(this);
        AndroidApplication.getInstance().rewardedVideoListener = new MoPubRewardedVideoAdHandler(this);
    }

    @Override
    public void onPurchaseProviderConnected() {
        // The sync runs only after the store connection succeeds, and this activity is passed as
        // the callback that opens the library.
        packSyncroniser.syncWithRemoteProductStore(AndroidApplication.getInstance().getRemoteProductProvider(), this);
    }

    @Override
    public void onPurchaseProviderConnectionFailed() {
        Toast.makeText(this, "Could not connect to store. Purchases will not be restored whilst offline.", Toast.LENGTH_SHORT).show();
        // Sync is skipped but startup still moves on, so an offline player is not left stuck on
        // this screen.
        onPackSyncComplete();
    }

    @Override
    public void onPackSyncComplete() {
        Intent packLibraryActivityIntent = new Intent(this, PackLibraryActivity.class);
        startActivity(packLibraryActivityIntent);
        // Finishing removes this screen from the back stack, so pressing back in the library does
        // not rerun startup.
        finish();
    }
}
