/*
 * Shows or hides an emotion view inside the enclosing SendPanel. The first click walks up the view
 * parents to the panel, asks the EmotionService for a view, and adds it to the panel; later clicks
 * only switch that view between visible and gone.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.ui.service.EmotionService;

import com.sankuai.xm.imui.R;

/**
 * The send panel's emotions: a click shows or hides the emotion view of the UI kit's EmotionService
 * in the send panel.
 */
public class EmotionPlugin extends Plugin {
    private View emotionView;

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
        // Once made, the view is kept and only toggled, never rebuilt.
        if (emotionView != null) {
            emotionView.setVisibility(emotionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        EmotionService service = IMClient.getInstance().getService(EmotionService.class);
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof SendPanel)) {
            parent = parent.getParent();
        }
        // Without the service or an enclosing SendPanel nothing is made, and the next click tries
        // again.
        if (service == null || parent == null) {
            return;
        }
        SendPanel panel = (SendPanel) parent;
        emotionView = service.createEmotionView(getContext(), panel, this);
        // The panel is a vertical LinearLayout, so the view goes below its existing children.
        panel.addView(emotionView);
    }
}
