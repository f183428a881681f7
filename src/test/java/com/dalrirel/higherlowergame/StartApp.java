/*
 * Runs the app's start-up once under Robolectric. AppHost prepares the billing bind and the terms
 * server, then follows MainActivity to the pack library. The test reads that screen's texts and
 * grids and renders its window into a PNG. Pack names come from a repository over the same
 * preferences the app wrote, so each grid card id maps back to a name.
 */
package com.dalrirel.higherlowergame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.dalrirel.higherlowergame.module.packLibrary.LibraryGrids;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric as a device would (mvn -B test -Dtest=StartApp),
 * prints what the pack library shows and saves a screenshot as target/pack-library.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before the app starts: it registers the billing service and sets terms.api.url,
        // which Constants reads once, when its class first loads.
        AppHost.prepare();
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);

        System.out.println("Pack library");
        System.out.println("  challenge: " + AppHost.text(library, R.id.current_challenge_text));
        System.out.println("  remove ads button shown: " + (library.findViewById(R.id.remove_ads).getVisibility() == View.VISIBLE));
        System.out.println("  owned: " + names(library, R.id.owned_packs));
        System.out.println("  " + AppHost.text(library, R.id.pack_library_premium_packs_title) + ": " + names(library, R.id.premium_packs));
        System.out.println("  " + AppHost.text(library, R.id.pack_library_unowned_packs_title) + ": " + names(library, R.id.unowned_packs));

        View root = library.getWindow().getDecorView();
        // setup has laid out the decor view, so its size fixes the bitmap; the NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and the target directory has to exist
        // before FileOutputStream opens the file.
        File file = new File("target", "pack-library.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static List<String> names(PackLibraryActivity library, int gridId) {
        QuestionPackRepository packs = new QuestionPackRepository(new SharedPreferencesStore());
        List<String> names = new ArrayList<>();
        for (String card : LibraryGrids.cards((GridView) library.findViewById(gridId))) {
            // The card id "teaser" is not a pack id, so it gets a label instead of a repository
            // lookup.
            names.add(card.equals("teaser") ? "(teaser card)" : packs.getPackById(card).name);
        }
        return names;
    }
}
