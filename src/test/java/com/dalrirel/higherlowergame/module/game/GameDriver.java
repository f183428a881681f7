/*
 * Reaches a game the way a player does and answers its rounds. play goes from the library through
 * details to the game. openDetails finds a pack's card in one of the library's three grids.
 * position locates the current question among the bound rows, and answer picks a button by
 * comparing the search volumes on either side of it.
 */
package com.dalrirel.higherlowergame.module.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;
import com.dalrirel.higherlowergame.module.packLibrary.LibraryGrids;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;

import java.util.List;

/** Plays the game as a player would: from the library through a pack's details to the game. */
public final class GameDriver {

    /** Starts the app, opens the pack's details, waits for its terms and taps Play. */
    public static GameActivity play(String packId) throws Exception {
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        PackDetailsActivity details = openDetails(library, packId);
        final Button play = details.findViewById(R.id.pack_details_play_button);
        AppHost.idleUntil(() -> play.isEnabled());
        play.performClick();
        return AppHost.next(details, GameActivity.class);
    }

    public static PackDetailsActivity openDetails(PackLibraryActivity library, String packId) {
        // Grids are searched in the order owned, premium, unowned. The first grid that lists the
        // id wins, and an id found in none fails the test.
        for (int grid : new int[]{R.id.owned_packs, R.id.premium_packs, R.id.unowned_packs}) {
            GridView gridView = library.findViewById(grid);
            int position = LibraryGrids.cards(gridView).indexOf(packId);
            if (position >= 0) {
                // A null view and id 0 are enough, because the grid's item listener is keyed on
                // the position.
                gridView.performItemClick(null, position, 0);
                return AppHost.next(library, PackDetailsActivity.class);
            }
        }
        throw new AssertionError("no card for " + packId);
    }

    /**
     * Returns the activity's own list rather than a copy, so later changes in the game show
     * through.
     */
    public static List<TermViewModel> terms(GameActivity game) {
        return game.terms;
    }

    /** The round's question: the term at this position against the one before it. */
    public static int position(GameActivity game) {
        RecyclerView recycler = game.findViewById(R.id.game_recycler_view);
        // The loop starts at 1 because position 0 has no term before it. Holders scrolled off
        // screen are null and skipped, and the first bound row with a visible button row is the
        // question.
        for (int i = 1; i < game.terms.size(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.button_view).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        throw new AssertionError("no question on screen");
    }

    /** Answers the current round, rightly or wrongly, and lets the animations finish. */
    public static void answer(GameActivity game, boolean right) {
        int position = position(game);
        // Ties count as higher, so 500 against 500 makes higher true. GameTest shows the game
        // accepts either button on a tie.
        boolean higher = game.terms.get(position).searchVolume >= game.terms.get(position - 1).searchVolume;
        RecyclerView recycler = game.findViewById(R.id.game_recycler_view);
        View item = recycler.findViewHolderForAdapterPosition(position).itemView;
        // higher == right picks the correct button for a right answer and the other one for a
        // wrong answer. For example, higher false with right false gives higher_button.
        item.findViewById(higher == right ? R.id.higher_button : R.id.lower_button).performClick();
        AppHost.idleFor(3000);
    }
}
