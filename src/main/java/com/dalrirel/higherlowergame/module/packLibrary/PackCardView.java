/*
 * Grid tile that inflates the pack_card layout into itself and shows one pack image. Each
 * constructor runs init, so the image view lookup is ready before bindData is called. The adapter
 * reuses these views by calling bindData again with each new PackCard.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrirel.higherlowergame.R;

public class PackCardView extends FrameLayout {

    ImageView imageView;
    Context context;

    public PackCardView(Context context) {
        super(context);
        init(context);
    }

    public PackCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PackCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        inflate(getContext(), R.layout.pack_card, this);
        this.context = context;
        imageView = findViewById(R.id.pack_card_image);
    }

    public void bindData(PackCard packCard) {
        // The image is found by name at runtime. getIdentifier returns 0 when no drawable has that
        // name.
        imageView.setImageResource(getImageId(packCard.imageName));
    }

    private int getImageId(String imageName) {
        // Looks up by type-qualified name ("drawable/" plus the name) inside this app's package,
        // so no separate type argument is needed.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
}
