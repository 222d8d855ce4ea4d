/*
 * Builds one trace line as ampersand-joined key=value pairs from a TraceLogNode, either a single
 * type or a merged list of types, the shared process name and optional extras. Callers chain the
 * setters and addExtra calls, then call toString; no value is URL-encoded.
 */
package com.meituan.android.common.horn.log;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceLog {
    public static final String innerLogic = "inner_logic";
    //进程名，多进程情况下SDK要打
    public static String processName;
    protected boolean merge = false;
    //单次:merge=0时描述type
    protected String type;
    //合并:merge=1时描述types
    protected List<String> types;
    /**
     * Must be non-null before toString, which reads its value directly.
     */
    protected TraceLogNode node;
    protected Map<String, Object> extras;


    public TraceLog(TraceLogNode node) {
        this.node = node;
    }

    public TraceLog setMerge(boolean merge) {
        this.merge = merge;
        return this;
    }

    public TraceLog setType(String type) {
        this.type = type;
        return this;
    }

    public TraceLog setTypes(List<String> types) {
        this.types = types;
        return this;
    }

    /**
     * Joins types with commas and no spaces, so [a, b] gives a,b; a null list writes the literal
     * text null and an empty list writes nothing.
     */
    private void appendTypes(StringBuilder builder) {
        if (types == null) {
            builder.append("null");
            return;
        }
        boolean first = true;
        for (String t : types) {
            if (first) {
                builder.append(t);
                first = false;
            } else {
                builder.append("," + t);
            }
        }
    }

    public TraceLog addExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
        return this;
    }

    public TraceLog addExtras(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.putAll(map);

        }
        return this;
    }

    @Override
    public String toString() {
        // Example: node SDK_INIT, merge off, type x, no process name and no extras yield
        // node=sdkInit&merge=0&type=x; a null type prints as null.
        StringBuilder builder = new StringBuilder("node=" + node.value + "&");
        if (merge) {
            builder.append("merge=1&");
            builder.append("types=");
            appendTypes(builder);
        } else {
            builder.append("merge=0&");
            builder.append("type=" + type);
        }
        if (!TextUtils.isEmpty(processName)) {
            builder.append("&process=" + processName);
        }
        if (extras != null) {
            // HashMap iteration order is not defined, so the order of the extras in the output can
            // vary.
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                builder.append("&" + entry.getKey() + "=" + entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * Stores the given map itself, so later addExtra calls write into the caller's map.
     */
    public TraceLog setExtras(Map extras) {
        this.extras = extras;
        return this;
    }
}
