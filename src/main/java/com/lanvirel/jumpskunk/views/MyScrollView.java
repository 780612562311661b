/*
 * Extends the ScrollView's fading edges into its padding: the top edge is offset by minus the top
 * padding and the bottom edge by the bottom padding.
 */
package com.lanvirel.jumpskunk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    protected int getBottomPaddingOffset() {
        return getPaddingBottom();
    }
}
