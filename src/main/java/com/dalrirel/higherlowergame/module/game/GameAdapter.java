/*
 * Backs a RecyclerView that shows one pack's terms as a chain of cards, each sized to half the
 * parent's width in landscape or half its height otherwise. Binding a card fills in the keyword,
 * the formatted search volume, the attribution and an image loaded from a path built from the pack
 * id, and preloads the images of the following two terms. Cards at position 0 and at the
 * constructor's currentPosition show their volume; any other card hides it and shows higher and
 * lower buttons about the previous term. Taps on a card's buttons go to one listener kept in a
 * static field, together with the card's layout position.
 */
package com.dalrirel.higherlowergame.module.game;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;
import com.dalrirel.higherlowergame.shared.Constants;
import com.dalrirel.higherlowergame.shared.views.GameButton;
import com.dalrirel.higherlowergame.shared.views.GameTextView;

import java.text.NumberFormat;
import java.util.List;

class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {
    List<TermViewModel> dataset;
    Context mContext;
    /**
     * Static so the static ViewHolder class can reach it; each adapter constructed replaces it, so
     * all holders report to the listener of the most recently built adapter.
     */
    private static RecyclerViewClickListener itemListener;
    private String currentPackId;
    /**
     * Along with position 0, the one position whose volume is revealed; final, so it stays fixed
     * for this adapter's life.
     */
    private final int currentPosition;

    // Provide a suitable constructor (depends on the kind of dataset)
    public GameAdapter(String packId, List<TermViewModel> myDataset, Context context, RecyclerViewClickListener clickListener, int currentPosition) {
        // Keeps the caller's list itself, not a copy, so getItemCount and binding read whatever
        // that list holds when they run.
        currentPackId = packId;
        dataset = myDataset;
        mContext = context;
        itemListener = clickListener;
        this.currentPosition = currentPosition;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.game_item, parent, false);
        // Reads the parent's measured size, so the parent must already be measured. Halving one
        // side lets two cards share the screen: a 1080x1920 portrait parent gives 1080x960 cards,
        // and a 1920x1080 landscape parent gives 960x1080.
        int height = parent.getMeasuredHeight();
        int width = parent.getMeasuredWidth();
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = width / 2;
        } else {
            height = height / 2;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TermViewModel term = dataset.get(position);

        // Position 0 has no earlier term to compare with, and currentPosition is the revealed
        // card, so both show the volume. Because position is not 0 in this branch, position - 1 is
        // a valid index; e.g. with currentPosition 3, binding 4 shows buttons whose text names
        // dataset[3].title.
        if (position != currentPosition && position != 0) {
            holder.mSearchesView.setVisibility(View.INVISIBLE);
            holder.mButtonsView.setVisibility(View.VISIBLE);
            holder.mHigher.requestFocus();
            TermViewModel previousTerm = dataset.get(position - 1);
            holder.mSearchesThan.setText(mContext.getString(R.string.searches_than, previousTerm.title));
        } else {
            holder.mSearchesView.setVisibility(View.VISIBLE);
            holder.mButtonsView.setVisibility(View.INVISIBLE);
        }

        holder.mKeyword.setText(mContext.getResources().getString(R.string.keyword, term.title));
        // getInstance uses the default locale, so digit grouping follows the device, e.g. 1234567
        // becomes 1,234,567 in an English locale.
        final String formattedNumber = NumberFormat.getInstance().format(term.searchVolume);
        holder.mVolume.setText(formattedNumber);
        holder.mAttributionTextView.setText(term.attributionName);

        // Images sit under IMAGE_PATH followed by the pack id, so the main image and both preloads
        // resolve inside the current pack.
        String basePath = Constants.IMAGE_PATH + currentPackId + "/";

        final String mainImagePath = basePath + term.imagePath;
        // Loads asynchronously and cross-fades the image in once it arrives.
        Glide.with(mContext)
                .load(mainImagePath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.mImageView);

        // Preload the images of the next two terms, where they exist
        if (position + 1 < dataset.size()) {
            // preload only fills Glide's cache. The bounds checks stop at the end of the list, so
            // the last two positions preload one image and none.
            String nextImagePath = basePath + dataset.get(position + 1).imagePath;
            Glide.with(mContext).load(nextImagePath).preload();
        }

        if (position + 2 < dataset.size()) {
            String nextNextImagePath = basePath + dataset.get(position + 2).imagePath;
            Glide.with(mContext).load(nextNextImagePath).preload();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views are looked up once in the constructor, so binding never searches the view tree.
         */
        GameTextView mKeyword;
        GameTextView mVolume;
        GameTextView mSearchesThan;
        ImageView mImageView;
        LinearLayout mSearchesView;
        LinearLayout mButtonsView;
        GameButton mHigher;
        GameButton mLower;
        GameTextView mAttributionTextView;
        FrameLayout higherWikiButton;

        /**
         * The higher, lower and wiki views all share this holder as their click listener, so the
         * receiver must tell them apart by the view it is passed.
         */
        ViewHolder(View v) {
            super(v);
            mKeyword = v.findViewById(R.id.keyword);
            mVolume = v.findViewById(R.id.volume);
            mSearchesThan = v.findViewById(R.id.searches_than);
            mImageView = v.findViewById(R.id.image_view);
            mSearchesView = v.findViewById(R.id.searches_view);
            mButtonsView = v.findViewById(R.id.button_view);
            mHigher = v.findViewById(R.id.higher_button);
            mLower = v.findViewById(R.id.lower_button);
            mAttributionTextView = v.findViewById(R.id.attribution);
            mHigher.setOnClickListener(this);
            mLower.setOnClickListener(this);

            higherWikiButton = v.findViewById(R.id.higher_wiki);
            higherWikiButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped view, the card's position as currently laid out and the card's
            // root view.
            itemListener.recyclerViewListClicked(v, this.getLayoutPosition(), itemView);
        }
    }
}
