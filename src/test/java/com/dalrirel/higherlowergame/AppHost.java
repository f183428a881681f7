package com.dalrirel.higherlowergame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;

import com.dalrirel.higherlowergame.stubs.TermsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device would do it: the stand-in Play Store (as OwnedPlayStore, which says
 * a SKU is owned only when a test names it) answers the billing bind,
 * the stand-in terms server answers the terms calls (terms.api.url points at it), and screens
 * are followed as the app starts them.
 */
public final class AppHost {
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static TermsServer termsServer;
    private static OwnedPlayStore playStore;

    public static void prepare() throws IOException {
        // A device's VM: libraries such as Retrofit then answer on the main thread, as on Android.
        System.setProperty("java.vm.name", "Dalvik");
        playStore = new OwnedPlayStore();
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "StubPlayStore"), playStore);
        synchronized (AppHost.class) {
            if (termsServer == null) {
                termsServer = TermsServer.start();
                System.setProperty("terms.api.url", termsServer.url());
            }
        }
    }

    /** Has the Play Store say that the user owns the SKU. */
    public static void own(String sku) {
        playStore.owned.add(sku);
    }

    /** On a Fire device, has the Amazon store say to the app's provider that the user owns the SKUs. */
    public static void ownOnFire(String... skus) {
        PurchasingListener provider = (PurchasingListener) AndroidApplication.getInstance().getRemoteProductProvider();
        PurchasingService.registerListener(RuntimeEnvironment.getApplication(), new OwnedOnFire(provider, skus));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** As a device shows it: visible, or faded in by an animation that stays applied. */
    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        Animation fade = view.getAnimation();
        return view.getVisibility() == View.VISIBLE || view.getVisibility() == View.INVISIBLE
                && fade != null && fade.hasEnded() && fade.getFillAfter();
    }

    /** The app's preferences file, where it keeps packs, challenges, scores and flags. */
    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** Whether the ad-free flag is stored, under the key the app encrypts. */
    public static boolean adFree() {
        return prefs().getBoolean(EncryptionManager.encryptData("adfree"), false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time: animations, delayed posts. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, waiting for work on other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Launches MainActivity as a launcher would and follows it to the screen it opens. */
    public static <T extends Activity> T start(Class<T> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        idle();
        return next(main, expected);
    }

    /** The launcher's intent for the app. */
    public static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** Builds the activity that the given one started last, checking its type. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return follow(from, expected).get();
    }

    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }
}
