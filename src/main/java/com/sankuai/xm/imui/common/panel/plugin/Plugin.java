package com.sankuai.xm.imui.common.panel.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One button of the chat's send panel: its icon above its name; a click runs the plugin.
 */
public abstract class Plugin extends TextView {

    public Plugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setGravity(Gravity.CENTER);
        setText(getPluginName());
        setCompoundDrawablesWithIntrinsicBounds(0, getPluginIcon(), 0, 0);
        setOnClickListener(v -> onPluginClick());
    }

    protected abstract int getPluginIcon();

    protected abstract String getPluginName();

    protected abstract void onPluginClick();

    /**
     * Opens the page that the plugin picks or records its media on; false when no such page is
     * installed.
     */
    protected boolean open(Intent intent) {
        try {
            getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
