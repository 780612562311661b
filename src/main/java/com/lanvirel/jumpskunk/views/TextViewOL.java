/*
 * Draws outlined text by painting it twice in each onDraw, first as a STROKE in outlineColor, then
 * as a FILL in the view's own colors. The stroke width is the text size times outlineWidth. It is
 * computed on the first draw and again after setTextTest sets strokeWidthPending. Outline settings
 * come from XML attributes read through AttributeIdTable.attributeIds140, or from the second
 * constructor.
 */
package com.lanvirel.jumpskunk.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvirel.jumpskunk.AttributeIdTable;

public class TextViewOL extends AppCompatTextView {

    private static Paint outlinePaint;
    private static int savedTextColor;


    int outlineColor;
    float outlineWidth;
    private boolean strokeWidthPending = true;

    public TextViewOL(Context context, AttributeSet attrs) {
        super(context, attrs, 0);


        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttributeIdTable.attributeIds140);
            // Index 0 holds the outline color and index 1 the width factor; the defaults apply
            // when an attribute is absent.
            outlineColor = a.getColor(0, Color.parseColor("#AAFF0000"));
            // The width is a fraction of the text size: 0.09 with 40px text gives a 3.6px stroke.
            outlineWidth = a.getFloat(1, 0.09f);
            a.recycle();
        } else {
            outlineColor = 0xFF00FF00;
            outlineWidth = 1.0f;
        }
    }

    public TextViewOL(Context ctx, int outlineColor, float outlineWidth) {
        super(ctx);

        this.outlineColor = outlineColor;
        this.outlineWidth = outlineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // getPaint returns the view's own paint, so the stroke width set here carries over to
        // later draws.
        outlinePaint = this.getPaint();
        savedTextColor = this.getCurrentTextColor();
        ColorStateList savedTextColors = this.getTextColors();
        if (strokeWidthPending) {
            outlinePaint.setStrokeWidth(this.outlinePaint.getTextSize() * outlineWidth);
            strokeWidthPending = false;
        }
        // Draw the outline first, then the text in its own color on top
        outlinePaint.setStyle(Paint.Style.STROKE);
        this.setTextColor(outlineColor);
        super.onDraw(canvas);
        // Restoring the whole ColorStateList, not a single int, keeps state-dependent colors such
        // as pressed or disabled.
        this.setTextColor(savedTextColors);
        outlinePaint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }


    void setTextTest(CharSequence newText) {
        // The flag makes the next onDraw recompute the stroke width from the paint's current text
        // size.
        strokeWidthPending = true;
        Log.e("TextViewOutline", "setText2");
        super.setText(newText);
        strokeWidthPending = true;
    }
}
