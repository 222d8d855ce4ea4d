/*
 * Dump node for a TextView. It adds the text under "vt". When the text is cut off, it adds
 * "vte":1, and for ellipsized text also the character ranges shown on each line under "vti".
 * Truncation is read from the TextView's Layout. Text that is off screen, not yet laid out, or cut
 * by only a small share is never marked.
 */
package com.dianping.shield.component.shielder.dump.node;

import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.dump.filter.NodeInfoFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class TextViewNode extends ViewNode {

    /**
     * Exact serialized form of the truncation flag that hasVteMarker looks for in dumped JSON
     * text.
     */
    private static final String VTE_MARKER = "\"vte\":1";
    private final TextView textView;

    public TextViewNode(@NonNull TextView view) {
        super(view);
        this.textView = view;
    }

    /**
     * Returns false for null or empty input. Otherwise it is a plain substring test for the flag.
     */
    public static boolean hasVteMarker(String vtStr) {
        if (TextUtils.isEmpty(vtStr)) {
            return false;
        }
        return vtStr.contains(VTE_MARKER);
    }

    /**
     * Returns true when the text counts as truncated. Only the ellipsis branch writes "vti" into
     * json; the max-lines branch returns true without it.
     */
    private boolean putTruncatedLines(JSONObject json) {
        if (textView == null || TextUtils.isEmpty(textView.getText())) {
            return false;
        }
        // isVisibleOnScreen also refreshes the node's rect from the view's global visible rect.
        if (!isVisibleOnScreen()) {
            return false;
        }
        try {
            Layout layout = textView.getLayout();
            if (layout == null) {
                return false;
            }
            int lineCount = layout.getLineCount();
            if (lineCount <= 0) {
                return false;
            }
            int lastLineIndex = lineCount - 1;
            // Only an ellipsis on the last laid-out line starts the per-line range output.
            int lineEllipsisCount = layout.getEllipsisCount(lastLineIndex);
            if (lineEllipsisCount > 0) {
                int textLength = textView.getText().length();
                // Share of characters still shown. For 100 characters with 40 ellipsized it is 60.
                // If 60 is above the configured percent, the text is not reported. textLength is
                // non-zero because empty text returned earlier.
                float percent = (float) (textLength - lineEllipsisCount) / textLength * 100;
                if (percent > ReportConfig.getInstance().getTextEllipsizeShowPercent()) {
                    //大于某个百分比不统计
                    return false;
                }
                StringBuilder lineStringBuilder = new StringBuilder();
                for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                    //保存字符起点=行首-省略字符
                    int start = layout.getLineStart(lineIndex);
                    // Visible characters on this line. A line from 30 to 60 with 10 ellipsized
                    // characters has length 20 and is written as "30-49". Ranges are joined by
                    // commas with no trailing comma.
                    int length = layout.getLineEnd(lineIndex) - start - layout.getEllipsisCount(lineIndex);
                    lineStringBuilder.append(start);
                    lineStringBuilder.append("-");
                    lineStringBuilder.append(start + length - 1);
                    if (lineIndex != lastLineIndex) {
                        lineStringBuilder.append(",");
                    }
                }
                if (json != null) {
                    json.put("vti", lineStringBuilder.toString());
                }
                return true;
            }
            //最大行数记录，用来跟目前所有行数做对比
            int maxLines = textView.getMaxLines();
            // Text with no ellipsis but more laid-out lines than the max-lines setting still
            // counts as truncated.
            if (maxLines < lineCount) {
                return true;
            }
        } catch (Throwable ignore) {
            //Layout.getEllipsisCount 可能会出现异常  Throw exception if layout is not prepared
        }
        // Reached when there is no ellipsis and no line excess, or when a Layout call threw.
        return false;
    }

    @Nullable
    @Override
    public JSONObject toJson(@Nullable NodeInfoFilter filter) {
        JSONObject json = super.toJson(filter);
        try {
            if (json != null) {
                // "vt" is written for every emitted TextView, even when it is not truncated.
                json.put("vt", textView.getText());
                // "vte" is set whenever putTruncatedLines returns true, including the max-lines
                // case, which has no "vti".
                if (putTruncatedLines(json)) {
                    json.put("vte", 1);
                }
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
