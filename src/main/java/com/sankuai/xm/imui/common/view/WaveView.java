/*
 * A text view that, while recording, replaces its text with a row of vertical bars for recent
 * input levels. putValue pushes each level onto the front of a short history and redraws. onDraw
 * spaces barCount bars around the view's center and maps them onto the history so the pattern
 * mirrors around the newest value. Heights scale against the largest level seen so far. When not
 * recording, it draws as a normal text view.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.util.UiUtils;

import java.util.LinkedList;

public class WaveView extends AppCompatTextView {
    private final int barCount;
    private final int barGap;
    private final int barWidth;
    private final int maxBarHeight;
    private final int minBarHeight;
    private final Paint paint = new Paint();
    private boolean recording = false;
    private final LinkedList<Integer> values = new LinkedList<>();
    /**
     * Height scale: starts at 10, is raised by any larger value and is never lowered.
     */
    private int maxValue = 10;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WaveView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.barWidth = UiUtils.dp2px(context, 2.0f);
        this.barGap = UiUtils.dp2px(context, 3.0f);
        this.barCount = 19;
        this.minBarHeight = UiUtils.dp2px(context, 6.0f);
        this.maxBarHeight = UiUtils.dp2px(context, 36.0f);
        this.paint.setStrokeWidth(this.barWidth);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(getResources().getColor(R.color.xm_sdk_recording_text_deep_color));
    }

    // Bars mirror around the center bar, which shows the newest value
    private int getValueAt(int index) {
        if (this.values.size() == 0) {
            return 0;
        }
        int lastIndex = this.values.size() - 1;
        if (index <= lastIndex) {
            // With n values, bars 0 to n-1 run from oldest to newest and bars n to 2n-2 run back
            // down; with 10 values bar 9 is newest, and with 3 values only bars 0 to 4 carry data.
            return this.values.get(lastIndex - index).intValue();
        }
        int mirroredIndex = index - lastIndex;
        if (mirroredIndex <= lastIndex) {
            return this.values.get(mirroredIndex).intValue();
        }
        return 0;
    }

    public void putValue(int value) {
        IMUILog.info("WaveView::putValue value:%s", Integer.valueOf(value));
        if (value > this.maxValue) {
            this.maxValue = value;
        }
        this.values.add(0, Integer.valueOf(value));
        // The cap is half the bar count rounded up, 10 for 19, because the mirror in getValueAt
        // fills the other half.
        if (this.values.size() > (this.barCount / 2) + (this.barCount % 2 == 1 ? 1 : 0)) {
            this.values.pollLast();
        }
        invalidate();
    }

    public void setLightMode(boolean light) {
        if (light) {
            getBackground().setLevel(1);
            this.paint.setColor(getResources().getColor(R.color.xm_sdk_recording_text_light_color));
            setTextColor(getResources().getColor(R.color.xm_sdk_recording_text_light_color));
            return;
        }
        getBackground().setLevel(0);
        this.paint.setColor(getResources().getColor(R.color.xm_sdk_recording_text_deep_color));
        setTextColor(getResources().getColor(R.color.xm_sdk_recording_text_deep_color));
    }

    public void setRecording(boolean recording) {
        if (recording == this.recording) {
            return;
        }
        this.recording = recording;
        if (recording) {
            // The text is cleared when recording starts and is not put back when it stops.
            setText((CharSequence) null);
        }
        invalidate();
    }

    @Override // android.widget.TextView, android.view.View
    protected void onDraw(Canvas canvas) {
        if (!this.recording) {
            super.onDraw(canvas);
        } else {
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            int barWidth = this.barWidth;
            int barCount = this.barCount;
            // Lines are stroked about their x, so half a bar width is added; at density 1 the row
            // is 38+54=92 px, putting the first line at x=55 in a 200 px view.
            int startX = (centerX - (((barWidth * barCount) + (this.barGap * (barCount - 1))) / 2)) + (barWidth / 2);
            for (int index = 0; index < this.barCount; index++) {
                int barHeight = getBarHeight(getValueAt(index));
                float lineX = (this.barWidth + this.barGap) * index + startX;
                canvas.drawLine(lineX, centerY - barHeight, lineX, centerY + barHeight, this.paint);
            }
        }
    }

    private int getBarHeight(int value) {
        int minBarHeight = this.minBarHeight;
        // Returns half a bar's length because onDraw extends it both ways: at density 1 an empty
        // slot gives 3 px, and value 5 against maxValue 10 gives (6+15)/2 = 10 px.
        return (int) ((minBarHeight + (this.maxBarHeight - minBarHeight) * value * 1.0f / this.maxValue) / 2.0f);
    }
}
