/*
 * Runs on the UI thread when the product is not owned: it clears the ads flag without saving it,
 * shows the two-line title, labels the buy button with the purchase_buy text followed by the
 * price, and shows the pitch description.
 */
package com.lanvirel.jumpskunk;

import android.view.View;

class UnpurchasedRunnable implements Runnable {
    final SkuDetailsListener listener;
    final String [] parts;
    final String title;

    UnpurchasedRunnable(SkuDetailsListener listener, String[] parts, String title) {
        this.listener = listener;
        this.parts=parts;
        this.title=title;
    }

    @Override
    public void run() {
        listener.fragment.game.skunkView.state.settings.adsEnabled = false;

        listener.fragment.itemTitleView.setText(" "+ parts[0]+"\n ("+parts[1]+" ");
        listener.fragment.itemTitleView.setVisibility(View.VISIBLE);
        listener.fragment.buyView.setText(listener.fragment.game.getString(R.string.purchase_buy) + title);
        listener.fragment.buyView.setVisibility(View.VISIBLE);
        // Must follow the setVisibility call, since restartPitchAnimation only fades in a visible
        // buy button.
        listener.fragment.restartPitchAnimation();
        listener.fragment.descriptionView.setText(listener.fragment.game.getString(R.string.purchase_pitch));
        listener.fragment.descriptionView.setVisibility(View.VISIBLE);

    }
}
