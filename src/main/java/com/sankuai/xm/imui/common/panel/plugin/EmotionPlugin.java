package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;

/**
 * The send panel's emotions. The emotion packages (the UI kit's EmotionService) are not in this build, so a click has no panel to open.
 */
public class EmotionPlugin extends Plugin {

    public EmotionPlugin(Context context) {
        this(context, null);
    }

    public EmotionPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmotionPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_emotion;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_emotion);
    }

    @Override
    protected void onPluginClick() {
    }
}
