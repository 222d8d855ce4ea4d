package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;

/**
 * The send panel's camera: it opens the camera app to take a photo.
 */
public class CameraPlugin extends Plugin {

    public CameraPlugin(Context context) {
        this(context, null);
    }

    public CameraPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CameraPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_camera;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_camera);
    }

    @Override
    protected void onPluginClick() {
        open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
