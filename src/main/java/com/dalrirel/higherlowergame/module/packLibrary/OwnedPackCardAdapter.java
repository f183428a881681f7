/*
 * Extends the grid adapter for owned packs so it can append one extra teaser tile after the real
 * packs. When showTeaserCard is true, the count grows by one, and the last position gets a
 * PackTeaserCardView instead of a bound PackCardView. With one owned pack, for example, the count
 * is 2 and position 1 is the teaser.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class OwnedPackCardAdapter extends PackCardAdapter {

    private final Boolean showTeaserCard;

    OwnedPackCardAdapter(Context context, List<PackCard> packCards, Boolean showTeaserCard) {
        super(context, packCards);
        this.showTeaserCard = showTeaserCard;
    }

    @Override
    public int getCount() {
        if (showTeaserCard) {
            return packCards.size() + 1;
        }
        return packCards.size();
    }

    @Override
    public Object getItem(int i) {
        // Any index past the real list gets a placeholder card instead of throwing. In the
        // one-pack example, getItem(1) returns this placeholder.
        if (i > packCards.size() - 1) {
            return new PackCard("no pack", " no pack");
        }
        return packCards.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position equal to the list size exists only when the teaser is enabled. A fresh teaser
        // view is built each time, and convertView is not reused for it.
        if(position == packCards.size()) {
            return new PackTeaserCardView(mContext);
        }

        return super.getView(position, convertView, parent);
    }
}
