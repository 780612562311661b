/*
 * Dims a set of registered views while the spinner's dropdown is open and puts them back
 * afterwards. setViews must run first, because it snapshots each view's alpha. performClick marks
 * the spinner clicked and drops every view to 0.12. The next window-focus gain while clicked
 * restores the snapshot through restoreViews.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    boolean clicked = false;
    int index;
    float[] alphas;
    View[] views;

    public boolean isClicked() {
        return clicked;
    }

    public interface SpinnerListener{
        public void onClick(Spinner sp);
        /**
         * Called after the views are dimmed and after they are restored; both calls are skipped
         * while listener is null.
         */
        public void onRestore(Spinner sp);
    }

    private SpinnerListener listener;

    public CustomSpinner(Context context, AttributeSet attr) {
        super(context, attr);

    }

    public void restoreViews(){
        clicked = false;
        if(views !=null){
            for(index=0;index<views.length;index++){
                views[index].setAlpha(alphas[index]);
            }
        }
        if(listener != null){
            listener.onRestore(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain that follows a click restores the views; other focus changes leave the
        // alphas as they are.
        if(isClicked() && hasFocus){
            restoreViews();
        }
    }

    @Override
    public boolean performClick(){
        clicked = true;
        if(views !=null){
            for(index=0;index<views.length;index++){
                views[index].setAlpha(0.12f);
            }
        }
        if(listener != null){
            listener.onClick(this);
        }
        return super.performClick();
    }

    void setViews(View[] views){
        this.views = views;
        // The snapshot is taken now, so the views should already be at their resting alpha; a null
        // array throws here.
        alphas = new float[views.length];
        for(index=0;index<views.length;index++){
            alphas[index] = views[index].getAlpha();
        }
    }
}
