/*
 * Text view that animates up to three trailing dots after its text while started. A Handler
 * reposts updateRunnable every dotIntervalMs, cycling through one, two and three dots and then the
 * bare text. start captures the current text as the base; stop cancels the repost and restores
 * that base. PagedItemListFragment uses it as the paging row.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class PointsLoopView extends TextView {

    private static int dotIntervalMs = 600;
    private Handler handler;
    private Runnable updateRunnable;
    private String baseText;
    private boolean stopped = true;
    int dotIndex = 0;

    public PointsLoopView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        baseText = getText().toString();

        // getWidth is 0 before layout, so this fixes the width at 150 pixels.
        setWidth(getWidth() + 150);
        handler = new Handler();
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // A cycle of four: 0 gives '.', 1 gives '..', 2 gives '...', 3 gives the bare
                    // text, then back to 0.
                    dotIndex = dotIndex % 4;
                    updateDots();
                    dotIndex++;
                    if (handler != null) {
                        handler.postDelayed(updateRunnable, dotIntervalMs);
                    }
                }
            }
        };
    }

    private void updateDots() {
        switch (dotIndex) {
            case 0:
                setText(baseText + ".");
                break;
            case 1:
                setText(baseText + "..");
                break;
            case 2:
                setText(baseText + "...");
                break;
            default:
                setText(baseText);
                break;
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void start() {
        if (stopped) {
            stopped = false;
            if (handler != null) {
                // Recaptures the base text, so set the text before starting; calls while already
                // running do nothing.
                baseText = getText().toString();
                handler.postDelayed(updateRunnable, dotIntervalMs);
            }
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
        if (!stopped) {
            // Only when running, this puts back the base captured by start and overwrites any text
            // set since. So the label set by loadNextPage survives restart only if the view was
            // stopped.
            setText(baseText);
        }
        stopped = true;
        dotIndex = 0;
    }

    public PointsLoopView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public PointsLoopView(Context context) {
        super(context);
        init();
    }

}
