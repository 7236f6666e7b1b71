package com.valnolia.brain.android.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a game's preview animation; inflated from container_view_game.
 */
public class CustomImageView extends ImageView {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
