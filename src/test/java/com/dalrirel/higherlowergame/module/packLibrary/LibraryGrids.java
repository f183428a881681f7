package com.dalrirel.higherlowergame.module.packLibrary;

import android.widget.Adapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a library grid shows: the pack id of each card, "teaser" for the teaser card. */
public final class LibraryGrids {
    public static List<String> cards(GridView grid) {
        Adapter adapter = grid.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean teaser = adapter.getView(i, null, grid) instanceof PackTeaserCardView;
            cards.add(teaser ? "teaser" : ((PackCard) adapter.getItem(i)).packId);
        }
        return cards;
    }
}
