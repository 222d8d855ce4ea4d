/*
 * A vertical list of fixed TextView rows used as a ring buffer of log lines. appendLine writes
 * into the row at currentIndex, advances the index modulo maxLines, and recolors every row so the
 * oldest is black and the newest is the brightest red. Rows never move: the newest entry cycles
 * downward and wraps back to the top. setMaxLines must run before appendLine or setFontSize, since
 * it is what allocates lineViews.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomLogView extends LinearLayout {
    private int maxLines;
    private int currentIndex;
    /**
     * Size in sp, applied to rows that setMaxLines creates later.
     */
    private int fontSize = 10;
    private TextView[] lineViews; // 存储每一行对应的TextView

    public CustomLogView(Context context) {
        super(context);
        initView();
    }

    public CustomLogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public CustomLogView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    private TextView createLineView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        currentIndex = 0;
    }

    public void appendLine(String logInfo) {
        // Text is set only when it differs from the row's current text; the index and the colors
        // advance either way.
        if(!logInfo.equals(lineViews[currentIndex].getText().toString())) {
            lineViews[currentIndex].setText(logInfo);
        }
        currentIndex = (currentIndex + 1) % maxLines;
        // Red rises by alphaStep from the oldest row to the newest. With 15 lines, alphaStep is
        // 255 / 14 = 18: i = 0 is the row to be written next (the oldest) at red 0, and i = 14 is
        // the row just written at red 252.
        int alphaStep = 255 / (this.maxLines - 1);
        for (int i = 0; i < this.maxLines; i++) {
            int index = (currentIndex + i) % this.maxLines;
            lineViews[index].setTextColor(Color.rgb(alphaStep * i, 0, 0));
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        for (TextView textView : lineViews) {
            textView.setTextSize(fontSize);
        }
    }

    public void setMaxLines(int maxLines) {
        int oldMaxLines = this.maxLines;
        if(oldMaxLines == maxLines) {
            return;
        }
        // Shrinking from 15 to 10 removes rows 10 to 14 and clamps currentIndex, so 12 becomes 9.
        // Growing keeps the existing rows and their text and appends new rows below them at the
        // current font size.
        if (maxLines < this.maxLines) {
            for (int i = maxLines; i < this.maxLines; i++) {
                removeView(lineViews[i]);
            }
            TextView[] newLineViews = new TextView[maxLines];
            if (lineViews != null) {
                System.arraycopy(lineViews, 0, newLineViews, 0, Math.min(maxLines, lineViews.length));
            }
            this.lineViews = newLineViews;
            currentIndex = Math.min(currentIndex, maxLines - 1);
        } else {
            TextView[] newLineViews = new TextView[maxLines];
            if (lineViews != null) {
                System.arraycopy(lineViews, 0, newLineViews, 0, Math.min(this.maxLines, lineViews.length));
            }
            for (int i = this.maxLines; i < maxLines; i++) {
                newLineViews[i] = createLineView();
                newLineViews[i].setTextSize(fontSize);
            }
            this.lineViews = newLineViews;
            for (int i = this.maxLines; i < maxLines; i++) {
                addView(this.lineViews[i]);
            }
        }
        this.maxLines = maxLines;
    }
}
