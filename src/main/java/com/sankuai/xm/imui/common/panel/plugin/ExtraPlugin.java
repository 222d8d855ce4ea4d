/*
 * Shows or hides the row with id xm_sdk_send_panel_options and fills it with plugins. Both the
 * click and setPlugins find the row through findOptions, so each does nothing until the plugin is
 * attached under a view that contains that row.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.List;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;

/**
 * The send panel's "more" button: a click shows or hides the panel's further plugins in the options row below the input.
 */
public class ExtraPlugin extends Plugin {

    public ExtraPlugin(Context context) {
        this(context, null);
    }

    public ExtraPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExtraPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_extra;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_extra);
    }

    @Override
    protected void onPluginClick() {
        // Switching to GONE also frees the row's space in the layout.
        ViewGroup options = findOptions();
        if (options != null) {
            options.setVisibility(options.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Replaces the options row's plugins with these, in this order.
     */
    public void setPlugins(List<Plugin> plugins) {
        ViewGroup options = findOptions();
        if (options == null) {
            return;
        }
        // Old children are removed first, so a second call replaces the plugins instead of adding
        // to them.
        options.removeAllViews();
        for (Plugin plugin : plugins) {
            // Width 0 with weight 1 shares the row's width equally: four plugins get a quarter
            // each.
            options.addView(plugin, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private ViewGroup findOptions() {
        // Each ancestor's subtree is searched from the nearest outward, so the closest matching
        // row wins; the loop stops when a parent is no longer a View.
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            View options = ((View) parent).findViewById(R.id.xm_sdk_send_panel_options);
            if (options instanceof ViewGroup) {
                return (ViewGroup) options;
            }
        }
        // Null when no ancestor holds a ViewGroup with that id.
        return null;
    }
}
