/*
 * Uses the shared static GameView as its content, so that view must be assigned before this
 * fragment's view is created.
 */
package com.dalreza.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import game.view.GameView;

public class MainFragment extends Fragment {
    public static GameView rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

}
