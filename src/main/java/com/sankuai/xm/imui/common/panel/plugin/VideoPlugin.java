/*
 * A click only starts RecordVideoActivity; this class sends no message itself.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.video.RecordVideoActivity;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;

/**
 * The send panel's video: it opens the IM SDK's video recorder.
 */
public class VideoPlugin extends Plugin {

    public VideoPlugin(Context context) {
        this(context, null);
    }

    public VideoPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VideoPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_video;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_video);
    }

    @Override
    protected void onPluginClick() {
        // open returns false on ActivityNotFoundException and the result is ignored, so a missing
        // recorder page makes the click do nothing.
        open(new Intent(getContext(), RecordVideoActivity.class));
    }
}
