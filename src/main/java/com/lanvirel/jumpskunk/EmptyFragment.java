package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Blank Fragment with only the root view.
 */


public class EmptyFragment extends Fragment {

    @Override
    public void K0() {
        super.K0();

    }

    /**
     * Only passes through to the superclass.
     */
    @Override
    public void P0() {
        super.P0();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_empty, container, false);

    }
}
