/*
 * Dump node for a view that is a DisplayNodeContainer. It adds an "mc" entry to the JSON built by
 * ViewGroupNode. The entry pairs a module key with the node's rect. The key is found by walking
 * from the container's display node up through its row, section and cell, then trimming the cell
 * name. The key is cached after the first non-empty lookup. An empty result is looked up again on
 * each toJson call.
 */
package com.dianping.shield.component.shielder.dump.node;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.base.ReportKeys;
import com.dianping.shield.component.shielder.dump.filter.NodeInfoFilter;
import com.dianping.shield.monitor.ShieldMonitorUtil;
import com.dianping.shield.node.adapter.DisplayNodeContainer;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.cellnode.ShieldViewCell;

import org.json.JSONException;
import org.json.JSONObject;

public class MRNModuleNode extends ViewGroupNode {
    private String moduleKey;
    /**
     * A value of zero or less means no length cap; the constructor replaces the -1 with the
     * configured limit.
     */
    private int maxKeyLength = -1;

    public MRNModuleNode(@NonNull ViewGroup view) {
        super(view);
        maxKeyLength = ReportConfig.getInstance().getModuleKeyMaxLength();
    }

    /**
     * Returns an empty string when any link in the node, row, section, cell chain is missing, or
     * when the name is empty. Otherwise it returns the trimmed key.
     */
    private String findModuleKey(View rootView) {
        if (!(rootView instanceof DisplayNodeContainer)) {
            return "";
        }
        ShieldDisplayNode node = ((DisplayNodeContainer) rootView).getNode();
        if (node == null) {
            return "";
        }

        ShieldRow row = node.rowParent;
        if (row == null) {
            return "";
        }

        ShieldSection section = row.sectionParent;
        if (section == null) {
            return "";
        }

        ShieldViewCell viewCell = section.cellParent;
        if (viewCell == null) {
            return "";
        }

        String reuseId = viewCell.name;
        if (TextUtils.isEmpty(reuseId)) {
            return "";
        }
        String moduleKey = ShieldMonitorUtil.formatReuseId(reuseId);
        //取"@"之后的最后一段作为module的key
        if (isModuleKeyPrefix(moduleKey) && moduleKey.contains("@")) {
            String[] splits = moduleKey.split("@");
            if (splits != null && splits.length > 1) {
                String temp = splits[splits.length - 1];
                if (!TextUtils.isEmpty(temp)) {
                    moduleKey = temp;
                }
            }
        }
        if (TextUtils.isEmpty(moduleKey)) {
            return "";
        }
        //mrncontainer_homeserv_home --> mrncontainer_homeserv_home
        //mrncontainer_homeserv_shoppingcartnew#_#2@tabjump --> mrncontainer_homeserv_shoppingcartnew
        moduleKey = moduleKey.split("#")[0];
        // After the "#" cut, "x#_#2" has become "x". A 20-character key with a limit of 10 keeps
        // its first 10 characters.
        if (maxKeyLength > 0 && moduleKey.length() > maxKeyLength) {
            moduleKey = moduleKey.substring(0, maxKeyLength);
        }
        return moduleKey;
    }

    private boolean isModuleKeyPrefix(String key) {
        return !TextUtils.isEmpty(key) && (key.startsWith("mrncontainer_") || key.startsWith("mrntab_") || key.startsWith("mrnscrolltab_"));
    }

    @Nullable
    @Override
    public JSONObject toJson(@Nullable NodeInfoFilter filter) {
        // A null here means the view is off screen or filtered, so no module entry is added and
        // null passes up.
        JSONObject json = super.toJson(filter);
        if (json == null) {
            return null;
        }
        try {
            // Only an empty key triggers a new walk, so a key found once is reused on later dumps
            // of this node.
            if (TextUtils.isEmpty(moduleKey)) {
                View viewRoot = getView();
                moduleKey = findModuleKey(viewRoot);
            }
            // The ModuleInfo object itself is stored. JSONObject serializes a value of an unknown
            // type through its toString, so "mc" comes out as a string that holds the inner JSON.
            json.put("mc", new ModuleInfo(moduleKey, getRect()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Immutable pair of module name and rect. Its toString gives the JSON text stored under "mc".
     */
    public static class ModuleInfo {

        private final String name;
        private final Rect rect;

        public ModuleInfo(Rect rect) {
            this("", rect);
        }

        public ModuleInfo(String name, Rect rect) {
            this.name = name;
            this.rect = rect;
        }

        public String getName() {
            return name;
        }

        public Rect getRect() {
            return rect;
        }

        @Override
        public String toString() {
            // The string form carries the module key ("mk") and the rect ("vr", as in the dump).
            JSONObject info = new JSONObject();
            try {
                info.put(ReportKeys.KEY_MODULE_KEY, name == null ? "" : name);
                if (rect != null) {
                    info.put(ReportKeys.KEY_VIEW_RECT, ViewNode.rectToString(rect));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info.toString();
        }
    }
}
