/*
 * Static helpers that read dump JSON. The two filters keep the dumps that have a module context
 * and either overlap a vertical position or carry the text-ellipsize marker. Each returns a Pair
 * of the comma-joined distinct bundle names and the matching dumps. The other helpers read single
 * fields and fall back to a default when the field is absent.
 */
package com.dianping.shield.component.shielder.dump;

import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.dianping.shield.component.shielder.base.ReportKeys;
import com.dianping.shield.component.shielder.dump.node.MRNModuleNode;
import com.dianping.shield.component.shielder.dump.node.TextViewNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewDumpsReader {
    /**
     * A null or empty list gives ""; ["a", "b"] gives "a,b".
     */
    private static String join(List<String> bunlendNames) {
        if (bunlendNames != null && bunlendNames.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bunlendNames.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(bunlendNames.get(i));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns null when the dumps or the offsets are null or empty. Otherwise it always returns a
     * Pair, which is ("", []) when nothing matches.
     */
    public static @Nullable Pair<String, JSONArray> filterByPosition(@Nullable JSONArray dumps, @Nullable List<Float> offsetY) {
        if (dumps != null && dumps.length() != 0 && offsetY != null && !offsetY.isEmpty()) {
            JSONArray arr = new JSONArray();
            List<String> bundleNames = new ArrayList<>();
            for (int i = 0; i < dumps.length(); i++) {
                JSONObject dump = dumps.optJSONObject(i);
                // opt returns the stored object as it is, so this needs a ModuleInfo instance
                // under KEY_MODULE_CONTEXT; a dump without one is skipped.
                MRNModuleNode.ModuleInfo mc = (MRNModuleNode.ModuleInfo) dump.opt(ReportKeys.KEY_MODULE_CONTEXT);
                if (mc != null && ViewDumpsReader.isWithinRect(mc.getRect(), offsetY)) {
                    arr.put(dump);
                    String bundleName = mc.getName();
                    // Keeps bundle names in first-seen order, with each name once.
                    if (!TextUtils.isEmpty(bundleName) && !bundleNames.contains(bundleName)) {
                        bundleNames.add(bundleName);
                    }
                }
            }
            String bundleString = join(bundleNames);
            return new Pair<>(bundleString, arr);
        }
        return null;
    }

    public static @Nullable Pair<String, JSONArray> filterTextViewDumps(@Nullable JSONArray dumps) {
        if (dumps != null && dumps.length() != 0) {
            JSONArray arr = new JSONArray();
            List<String> bundleNames = new ArrayList<>();
            for (int i = 0; i < dumps.length(); i++) {
                JSONObject dump = dumps.optJSONObject(i);
                MRNModuleNode.ModuleInfo mc = (MRNModuleNode.ModuleInfo) dump.opt(ReportKeys.KEY_MODULE_CONTEXT);
                // The match is decided by TextViewNode.hasVteMarker on the whole dump's string
                // form, so the marker may sit at any depth.
                if (mc != null && TextViewNode.hasVteMarker(dump.toString())) {
                    arr.put(dump);
                    String bundleName = mc.getName();
                    if (!TextUtils.isEmpty(bundleName) && !bundleNames.contains(bundleName)) {
                        bundleNames.add(bundleName);
                    }
                }
            }
            String bundleString = join(bundleNames);
            return new Pair<>(bundleString, arr);
        }
        return null;
    }

    public static @NonNull JSONObject getViewData(@NonNull JSONObject dump) {
        JSONObject view = dump.optJSONObject(ReportKeys.KEY_VIEW);
        // A missing view gives a new empty object that is not attached to the dump.
        return view == null ? new JSONObject() : view;
    }

    /**
     * The bounds are inclusive: for top 100 and bottom 300, positions 100 and 300 match and 301
     * does not. An empty rect, having no width or no height, never matches.
     */
    public static boolean isWithinRect(Rect rect, @NonNull List<Float> positions) {
        if (positions.isEmpty()) return false;

        if (rect == null || rect.isEmpty()) {
            return false;
        }

        for (Float position : positions) {
            if (position >= rect.top && position <= rect.bottom) return true;
        }
        return false;
    }

    public static @Nullable JSONArray filterDumps(@Nullable JSONArray dumps, @Nullable List<Float> offsets) {

        return null;
    }

    public static int getDumpChildCount(@NonNull JSONObject dump) {
        // 0 when the field is absent.
        return dump.optInt(ReportKeys.KEY_VIEW_DUMP_COUNT, 0);
    }

    public static int getDumpId(@NonNull JSONObject dump) {
        // -1 when the field is absent, which no id from ViewDumper takes.
        return dump.optInt(ReportKeys.KEY_ID, -1);
    }
}
