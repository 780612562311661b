/*
 * Draws text with an outline. The constructor reads a stroke color and a dp stroke width from
 * attributes. draw paints a stroked copy of text first, centred across the canvas, and then lets
 * the normal text render over it. The outline uses its own copy of the string, so text must change
 * through setTextOL to stay in step.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TVOL extends AppCompatTextView {
    /**
     * Static, so every new instance overwrites it with its own current text color.
     */
    static int textColor;
    Paint paint = new Paint();
    private float baseline;
    private int strokeColor;
    private float strokeWidth;
    String text;

    public TVOL(Context context) {
        this(context, null, 0);
    }

    public TVOL(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public TVOL(Context context, AttributeSet set, int i) {
        super(context, set, i);
        if (set != null) {
            TypedArray a = context.obtainStyledAttributes(set, AttributeIdTable.attributeIds134);
            // Index 0 is the stroke color, defaulting to the text color, and index 1 is the width
            // in dp, defaulting to 0.
            strokeColor = a.getColor(0, getCurrentTextColor());
            strokeWidth = a.getFloat(1, 0.0f);
            a.recycle();
        } else {
            strokeColor = getCurrentTextColor();
            strokeWidth = 0.0f;
        }
        strokeWidth = (float) dpToPx(context, strokeWidth);
        textColor = getCurrentTextColor();
        text = getText().toString();

        paint.setColor(strokeColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits one text size down plus a third of the stroke: 48px text with a 6px
        // stroke gives 50.
        baseline = getTextSize() + strokeWidth * 0.33333f;
        paint.setTextSize(getTextSize());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public static final int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: density 2.0 and 3.25 dp give 0.5 + 6.5 = 7.
        return (int) (0.5f + (context.getResources().getDisplayMetrics().density * dp));
    }

    @Override
    public final void draw(Canvas canvas) {
        // The outline goes first so the filled glyphs from super.draw land on top.
        canvas.drawText(text, canvas.getWidth() * 0.5f, getTotalPaddingTop() + baseline, paint);
        super.draw(canvas);
    }

    final void setStrokeColor(int strokeColour) {
        strokeColor = strokeColour;
        paint.setColor(strokeColour);
    }

    final void setStrokeWidth(Context context, int dp) {
        strokeWidth = (float) dpToPx(context, dp);
        paint.setStrokeWidth(strokeWidth);
        baseline = getTextSize() + strokeWidth * 0.33333f;
    }

    public void setTextOL(CharSequence c) {
        text = c.toString();
        setText(c);
    }

    final void applyTextSize(float ts) {
        super.setTextSize(ts);
        paint.setTextSize(getTextSize());
        baseline = getTextSize() + strokeWidth * 0.33333f;
    }

    public void setSizeAndStroke(float ts, int dp, Context context) {
        applyTextSize(ts);
        strokeWidth = (float) dpToPx(context, dp);
        paint.setStrokeWidth(strokeWidth);
        baseline = getTextSize() + strokeWidth * 0.33333f;
    }

}
