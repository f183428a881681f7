package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PackCardAdapter extends BaseAdapter
{
    final Context mContext;
    final List<PackCard> packCards;

    PackCardAdapter(Context context, List<PackCard> packCards)
    {
        mContext = context;
        this.packCards = packCards;
    }

    @Override
    public int getCount()
    {
        return packCards.size();
    }

    @Override
    public Object getItem(int i)
    {
        return packCards.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        PackCardView packCardView;
        if(view == null)  {
            packCardView = new PackCardView(mContext);
        } else {
            packCardView = (PackCardView)view;
        }
        packCardView.bindData(packCards.get(i));

        // make sure the onClick listener is attached to the parent view and not any
        // child view the user might happen to touch, then it won't detect clicks
        packCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return packCardView;
    }
}
