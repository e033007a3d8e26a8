package com.calletro.genericapp.androidTv.media;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The bottom layer of TvVideoActivity: a black full-screen surface that the video is drawn on.
 * VideoConsumptionFragment, which plays the video, finds it by its tag "VideoSurfaceFragment".
 */
public class VideoSurfaceFragment extends Fragment {

    private SurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(inflater.getContext());
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        surfaceView = null;
        super.onDestroyView();
    }

    /**
     * Null while the fragment has no view.
     */
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
