/*
 * Receives the tapped view inside a game card, the card's layout position and the card's root
 * view.
 */
package com.dalrirel.higherlowergame.module.game;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position, View newView);
}
