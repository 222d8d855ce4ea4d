/*
 * Dump node for a ViewGroup. The constructor builds the whole child node tree at once through
 * ViewNode.create. toJson emits the group's own rect and then its children under "vc". A child
 * whose toJson returns null is skipped, but if it is a group its own children are lifted into this
 * group's list. Through a shared hidden flag, lifted children compare their rect against the
 * nearest emitted ancestor.
 */
package com.dianping.shield.component.shielder.dump.node;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.dump.filter.NodeInfoFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个视图容器，有子View
 */
public class ViewGroupNode extends ViewNode {

    private final List<ViewNode> children = new ArrayList<>();
    /**
     * Set on every toJson call: true when this group produced no JSON. getRect reads it.
     */
    private boolean hidden = false;

    public ViewGroupNode(@NonNull ViewGroup view) {
        super(view);
        // Child nodes are fixed here at construction. Views added to the group later are not part
        // of this node tree.
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewNode viewNode = ViewNode.create(view.getChildAt(i));
            viewNode.setParent(this);
            children.add(viewNode);
        }
    }

    private void appendChildrenJson(List<ViewNode> children, @Nullable NodeInfoFilter filter, JSONArray childrenArray) {
        //需要把hidden展开，把它的子View拿出来
        for (ViewNode child : children) {
            JSONObject childObject = child.toJson(filter);
            if (childObject != null) {
                childrenArray.put(childObject);
            } else if (child instanceof ViewGroupNode && !((ViewGroupNode) child).getChildren().isEmpty()) {
                List<ViewNode> childrenChildren = ((ViewGroupNode) child).getChildren();
                appendChildrenJson(childrenChildren, filter, childrenArray);
            }
        }
    }

    @Nullable
    @Override
    public JSONObject toJson(@Nullable NodeInfoFilter filter) {
        JSONObject jsonObject = super.toJson(filter);
        // Must be set before the caller flattens this group's children, so they see the delegated
        // rect in getRect.
        hidden = jsonObject == null;
        if (jsonObject == null) {
            return null;
        }

        JSONArray childrenArray = new JSONArray();
        appendChildrenJson(children, filter, childrenArray);

        // An empty array is left out, so leaf-like groups carry no "vc" key.
        if (childrenArray.length() > 0) {
            try {
                jsonObject.put("vc", childrenArray);
            } catch (JSONException ignored) {
            }
        }
        return jsonObject;
    }

    @Override
    public Rect getRect() {
        //可能得到了hidden的错误值，需要用在父节点的值
        if (hidden && getParent() != null) {
            return getParent().getRect();
        } else {
            return super.getRect();
        }
    }

    public List<ViewNode> getChildren() {
        return children;
    }
}
