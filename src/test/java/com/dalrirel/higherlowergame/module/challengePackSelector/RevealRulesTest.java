/*
 * Checks the reveal presenter and the pack unlock service without any screens. The view is a
 * recorder that appends each call to shown, and the repository reads and writes an in-memory map
 * seeded with generated pack JSON. One test pins the exact call sequence for nine taps, the tenth
 * tap and one more after it. The other checks that an unowned pack with a purchase id is not
 * granted while a free unowned one is.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.challenges.PackUnlockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RevealRulesTest {
    /**
     * In-memory storage behind every repository that packs() builds; the "pack" key holds the pack
     * JSON.
     */
    private final Map<String, String> stored = new HashMap<>();
    /**
     * Ordered log of view calls; tests clear it between phases.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Takes triples of id, purchase id and owned flag, so the argument count must be a multiple of
     * three. For example, ("sport", "", "false") becomes an object with id sport, card_image
     * card_sport, an empty app_purchase_id and purchased false. %1$s reuses the id for the card
     * image. The flag is written unquoted so it stays a JSON boolean. Each call overwrites "pack".
     */
    private QuestionPackRepository packs(String... idAndPurchaseIdAndOwned) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < idAndPurchaseIdAndOwned.length; i += 3) {
            json.append(i > 0 ? "," : "").append(String.format("{\"id\":\"%s\",\"card_image\":\"card_%1$s\",\"app_purchase_id\":\"%s\",\"purchased\":%s}",
                    idAndPurchaseIdAndOwned[i], idAndPurchaseIdAndOwned[i + 1], idAndPurchaseIdAndOwned[i + 2]));
        }
        stored.put("pack", json.append("]").toString());
        return new QuestionPackRepository(new IPersistToStorage() {
            public void storeString(String key, String text) {
                stored.put(key, text);
            }

            public String getString(String key) {
                return stored.get(key);
            }
        });
    }

    private final IDisplayChallengePackSelector view = new IDisplayChallengePackSelector() {
        public void displayTappedMessage() { shown.add("cta"); }
        public void updateAlpha(int percentage) { shown.add("alpha " + percentage); }
        public void updateMainMessage(String msg) { shown.add(msg); }
        public void showSubHeading() { shown.add("sub headline"); }
        public void showButtons() { shown.add("buttons"); }
        public void flipCard(String cardImageName) { shown.add("flip " + cardImageName); }
        public void flash() { shown.add("flash"); }
    };

    @Test
    public void alphaPerTapRevealOnTenth() {
        ChallengePackSelectorPresenter presenter = new ChallengePackSelectorPresenter(view, packs("food", "", "true"));
        List<String> expected = new ArrayList<>(Collections.singletonList("cta"));
        for (int tap = 1; tap <= 9; tap++) {
            presenter.tapToReveal("food");
            expected.add("alpha " + tap * 10);
        }
        assertEquals(expected, shown);
        shown.clear();
        presenter.tapToReveal("food");
        assertEquals(asList("alpha 100", "BOOM! PACK UNLOCKED", "sub headline", "buttons", "alpha 0", "flip card_food", "flash"), shown);
        shown.clear();
        presenter.tapToReveal("food");
        assertEquals(Collections.emptyList(), shown);
    }

    @Test
    public void unlockOnlyAnUnownedPack() {
        PackUnlockService unlocker = new PackUnlockService(packs("general", "", "true", "movies", "pack_movies", "false"));
        String before = stored.get("pack");
        assertNull(unlocker.unlockPack());
        assertEquals(before, stored.get("pack"));

        QuestionPackRepository repository = packs("general", "", "true", "sport", "", "false");
        assertEquals("sport", new PackUnlockService(repository).unlockPack());
        assertTrue(repository.getPackById("sport") instanceof OwnedPack);
    }
}
