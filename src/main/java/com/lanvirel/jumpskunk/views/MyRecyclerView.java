/*
 * Moves the RecyclerView's fading edges into its padding: the top fade shifts up by the top
 * padding and the bottom fade shifts down by the bottom padding, so the fades reach the view's
 * outer edges.
 */
package com.lanvirel.jumpskunk.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected final int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    @Override
    protected final boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    protected final int getBottomPaddingOffset() {
        return getPaddingBottom();
    }
}
