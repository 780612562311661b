/*
 * Inflates the main menu layout and looks up each of its child views once by id, keeping them in
 * public final fields so callers read views without searching again. A MainMenuBinding can only be
 * made through inflate, because its constructor is private. inflate inflates the layout without
 * attaching it, adds the root to the parent itself when asked, and casts the root to
 * ConstraintLayout. The constructor then resolves every field from that root, and getRoot hands
 * the same root back.
 */
package com.lanvirel.jumpskunk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * View bindings written by hand in the form of generated ones.
 */
public final class Bindings {

    /**
     * The private constructor means no instance is ever made; the outer class only holds the
     * nested binding.
     */
    private Bindings() {
    }

    /**
     * Binding for R.layout.main_menu: the views MainMenuFragment reads, found by id.
     */
    public static final class MainMenuBinding {
        /**
         * This is the layout root that every lookup below searches. It stays private and is
         * reached through getRoot.
         */
        private final ConstraintLayout rootView;
        public final View loadingOverlay;
        public final LinearLayout buttonRow;
        public final TextView quitButton;
        public final ImageView playIcon;
        public final TextViewOL premiumButton;
        public final TextView optionsButton;
        public final TextView loadButton;
        public final ImageView newStageButton;
        public final TextView playButton;
        public final TextView todLabel;
        public final TextViewOL newStageLabel;
        public final TextViewOL popupLabel;
        public final TextViewOL messageTV;
        public final TextView vsButton;
        public final TextView playVsButton;
        public final TextView charButton;
        public final TextView soundButton;
        public final ImageView soundIcon;
        public final TextView vibButton;
        public final ImageView vibIcon;
        public final TextViewOL signInButton;
        public final TextViewOL premiumLabel;
        public final ImageView playIconButton;
        public final TextView helpButton;
        public final ImageView rotateButton;
        public final TextViewOL modeLabel;
        public final ImageView sendRequestButton;
        public final ImageView charIcon;
        public final ImageView optLabelButton;
        public final TextViewOL helpLabel;
        public final ImageView cloudIcon;

        /**
         * Each field is resolved once here and never refreshed. findViewById yields null for an id
         * the layout lacks, and a view whose type differs from its field's type fails with
         * ClassCastException on assignment.
         */
        private MainMenuBinding(ConstraintLayout rootView) {
            this.rootView = rootView;
            loadingOverlay = rootView.findViewById(R.id.loadingOverlay);
            buttonRow = rootView.findViewById(R.id.buttonRow);
            quitButton = rootView.findViewById(R.id.quitButton);
            playIcon = rootView.findViewById(R.id.playIcon);
            premiumButton = rootView.findViewById(R.id.premiumButton);
            optionsButton = rootView.findViewById(R.id.optionsButton);
            loadButton = rootView.findViewById(R.id.loadButton);
            newStageButton = rootView.findViewById(R.id.newStageButton);
            playButton = rootView.findViewById(R.id.playButton);
            todLabel = rootView.findViewById(R.id.todLabel);
            newStageLabel = rootView.findViewById(R.id.newStageLabel);
            popupLabel = rootView.findViewById(R.id.popupLabel);
            messageTV = rootView.findViewById(R.id.messageTV);
            vsButton = rootView.findViewById(R.id.vsButton);
            playVsButton = rootView.findViewById(R.id.playVsButton);
            charButton = rootView.findViewById(R.id.charButton);
            soundButton = rootView.findViewById(R.id.soundButton);
            soundIcon = rootView.findViewById(R.id.soundIcon);
            vibButton = rootView.findViewById(R.id.vibButton);
            vibIcon = rootView.findViewById(R.id.vibIcon);
            signInButton = rootView.findViewById(R.id.signInButton);
            premiumLabel = rootView.findViewById(R.id.premiumLabel);
            playIconButton = rootView.findViewById(R.id.playIconButton);
            helpButton = rootView.findViewById(R.id.helpButton);
            rotateButton = rootView.findViewById(R.id.rotateButton);
            modeLabel = rootView.findViewById(R.id.modeLabel);
            sendRequestButton = rootView.findViewById(R.id.sendRequestButton);
            charIcon = rootView.findViewById(R.id.charIcon);
            optLabelButton = rootView.findViewById(R.id.optLabelButton);
            helpLabel = rootView.findViewById(R.id.helpLabel);
            cloudIcon = rootView.findViewById(R.id.cloudIcon);
        }

        /**
         * This returns the same root the fields were found in, so adding it to a view tree shows
         * exactly those views.
         */
        public ConstraintLayout getRoot() {
            return rootView;
        }

        public static MainMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
            // Passing false makes inflate return the layout's own root rather than the parent,
            // while the parent still supplies its layout parameters.
            View root = inflater.inflate(R.layout.main_menu, parent, false);
            // Attaching is done here by hand, so parent must be non-null when attachToParent is
            // true.
            if (attachToParent) {
                parent.addView(root);
            }
            // The cast assumes the main_menu layout's root element is a ConstraintLayout; any
            // other root type throws ClassCastException here.
            return new MainMenuBinding((ConstraintLayout) root);
        }
    }
}
