// Stand-in for the sketchbook renderer's fragment: an androidx Fragment whose view is an SBView
// (the placeholder renderer), resumed and paused with the fragment.
package com.samsung.android.sdk.sketchbook.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.samsung.android.sdk.sketchbook.rendering.SBView;

public class SBFragment extends Fragment {
    private SBView sketchView;

    public SBView getSketchView() {
        return sketchView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sketchView != null) {
            sketchView.onPause();
            sketchView.getScene().cleanUp();
        }
        sketchView = new SBView(requireContext());
        return sketchView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sketchView != null) {
            sketchView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sketchView != null) {
            sketchView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sketchView != null) {
            sketchView.onPause();
            sketchView.getScene().cleanUp();
        }
    }
}
