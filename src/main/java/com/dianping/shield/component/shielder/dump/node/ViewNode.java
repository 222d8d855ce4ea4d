/*
 * Base dump node for any View. The static create factory picks the node subtype for a view. toJson
 * turns a node into a JSON object holding its visible rect under "vr", or null when the view has
 * no visible area or the filter drops it. The rect field is refilled from getGlobalVisibleRect by
 * toJson and by isVisibleOnScreen. getRect returns whatever those calls last stored, so the rect
 * is only current after one of them has run.
 */
package com.dianping.shield.component.shielder.dump.node;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.dump.filter.NodeInfoFilter;
import com.dianping.shield.node.adapter.DisplayNodeContainer;
import com.dianping.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个View
 */
public class ViewNode {

    private ViewGroupNode parent;
    private final View view;
    private final Rect rect = new Rect();
    /**
     * Shared by all nodes and set once by the first node built, while either value is still zero
     * or less.
     */
    protected static int screenWidth;
    protected static int screenHeight;

    public ViewNode(@NonNull View view) {
        this.view = view;
        // Later nodes skip the screen-size lookup once both sizes are positive.
        if (screenHeight <= 0 || screenWidth <= 0) {
            screenWidth = ViewUtils.getScreenWidth(view.getContext());
            screenHeight = ViewUtils.getScreenHeight(view.getContext());
        }
    }

    /**
     * Order matters: DisplayNodeContainer is tested before ViewGroup, so module containers get
     * MRNModuleNode. Such a container must be a ViewGroup or the cast throws.
     */
    public static ViewNode create(View view) {
        if (view instanceof DisplayNodeContainer) {
            return new MRNModuleNode((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            return new ViewGroupNode((ViewGroup) view);
        } else if (view instanceof TextView) { //子类TextViewNode
            return new TextViewNode((TextView) view);
        } else {
            return new ViewNode(view);
        }
    }

    /**
     * Checks only the top-left corner of the visible rect against the screen bounds. As a side
     * effect it overwrites rect.
     */
    public boolean isVisibleOnScreen() {
        view.getGlobalVisibleRect(rect);
        return
                rect.left >= 0 && rect.left < screenWidth
                        &&
                        rect.top >= 0 && rect.top < screenHeight;
    }

    @Nullable
    public JSONObject toJson(@Nullable NodeInfoFilter filter) {
        // An empty rect means no part of the view is visible. The node returns null before the
        // filter is asked.
        view.getGlobalVisibleRect(rect);
        if (rect.isEmpty() || (filter != null && filter.accept(this))) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            Rect parentRect = parent != null ? parent.getRect() : null;
            // When the rect equals the parent's rect, "vr" is written as an empty string to keep
            // the dump small. The root, with no parent, always writes its rect.
            json.put("vr", rect.equals(parentRect) ? "" : rectToString(rect));
        } catch (JSONException ignored) {
            return null;
        }
        return json;
    }

    public static String rectToString(Rect rect) {
        if (rect == null) {
            return "";
        }
        // Writes left-top-right-bottom joined by dashes; a rect (10, 20, 110, 220) gives
        // "10-20-110-220".
        return String.valueOf(rect.left) + '-' + rect.top + '-' + rect.right + '-' + rect.bottom;
    }

    public ViewGroupNode getParent() {
        return parent;
    }

    public Rect getRect() {
        return rect;
    }

    protected View getView() {
        return view;
    }

    public void setParent(ViewGroupNode parent) {
        this.parent = parent;
    }
}
