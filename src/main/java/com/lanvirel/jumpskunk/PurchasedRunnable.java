/*
 * Runs on the UI thread when SkuDetailsListener finds the product already owned: it turns the ads
 * flag on and saves the options, then shows the two-line title, the owned label and the
 * description. The description ends up as the purchase_pitch string, since that setText runs last.
 */
package com.lanvirel.jumpskunk;

import android.view.View;

class PurchasedRunnable implements Runnable {
    final SkuDetailsListener listener;
    final String [] parts;

    PurchasedRunnable(SkuDetailsListener listener, String [] parts) {
        this.listener = listener;
        this.parts=parts;
   }

    @Override
    public void run() {
        listener.fragment.game.skunkView.state.settings.adsEnabled = true;
        listener.fragment.game.skunkView.state.settings.saveOptionsFile();

        listener.fragment.itemTitleView.setText(" "+ parts[0]+"\n ("+parts[1]+" ");
        listener.fragment.itemTitleView.setVisibility(View.VISIBLE);
        listener.fragment.ownedView.setVisibility(View.VISIBLE);
        listener.fragment.descriptionView.setText(listener.fragment.pitchText);
        listener.fragment.descriptionView.setText(listener.fragment.game.getString(R.string.purchase_pitch));
        listener.fragment.descriptionView.setVisibility(View.VISIBLE);

    }

}
