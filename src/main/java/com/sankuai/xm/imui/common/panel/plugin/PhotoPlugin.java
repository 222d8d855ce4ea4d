package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;

/**
 * The send panel's photo album: it opens the media picker for images and videos.
 */
public class PhotoPlugin extends Plugin {
    private static final String MEDIA_PICK_ACTION = "com.sankuai.xm.integration.mediaeditor.picchooser.MediaPickActivity";

    public PhotoPlugin(Context context) {
        this(context, null);
    }

    public PhotoPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PhotoPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_photo;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_photo);
    }

    @Override
    protected void onPluginClick() {
        Intent intent = new Intent(MEDIA_PICK_ACTION);
        intent.setType("image/*;video/*");
        intent.setPackage(getContext().getPackageName());
        open(intent);
    }
}
