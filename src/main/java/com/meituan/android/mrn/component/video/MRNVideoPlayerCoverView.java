/*
 * Cover layer for the player: a FrameLayout that returns the view given at construction and
 * ignores all player callbacks.
 */
package com.meituan.android.mrn.component.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.mtplayer.video.callback.ICoverView;
import com.meituan.android.mtplayer.video.callback.IPlayerController;

public class MRNVideoPlayerCoverView extends FrameLayout implements ICoverView {
    /**
     * getView returns this wrapped view, not the FrameLayout, and it is never added as a child
     * here.
     */
    private View view;

    public MRNVideoPlayerCoverView(@NonNull Context context, View view) {
        super(context);
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * No-op: play state, controller and progress do not change this cover.
     */
    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void setPlayerController(IPlayerController controller) {

    }

    @Override
    public void onProgressUpdate(int cur, int total, int bufferPercent) {

    }
}
