/*
 * A draggable floating text panel that shows first-screen timing (FMP) figures. It receives
 * layout- and interaction-based timestamps and node counts through IFsTimeChangeListener, plus a
 * realTime value. Every setter stores its value and calls updateDisplay, which prints each time
 * relative to startTime and posts the text to the UI thread. startFlashing attaches the drag
 * listener and creates the frame callback once, guarded by isRunning.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.modules.core.ChoreographerCompat;
import com.meituan.android.mrn.monitor.IFsTimeChangeListener;
import com.meituan.android.mrn.utils.UIThreadUtil;

public class MRNFmpDebugView extends AppCompatTextView implements IFsTimeChangeListener {

    static final private int MAX_WIDTH = 540;
    static final private int INITIAL_X = 40;
    static final private int INITIAL_Y = 240;
    /**
     * Guards startFlashing so the touch listener and frame callback are created only once.
     * stopFlashing only clears it.
     */
    boolean isRunning = false;
    long startTime;
    long realTime;
    /**
     * Holds whichever of the layout or interaction FMP arrives first while it is still 0. Later
     * calls do not replace it.
     */
    long fmp;
    long fmpByLayout;
    long layoutTreeNodeCount;
    long fmpByInteraction;
    long interactionTreeNodeCount;
    /**
     * Empty until a bottom element is marked. It is then appended after the last line.
     */
    String extraHint = "";

    static final private float TEXT_SIZE = 12.f;

    FmpDebugFrameCallback frameCallback;

    public MRNFmpDebugView(Context context) {
        super(context);
        initViewStyle();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setFmpByLayout(long fmpByLayout) {
        // For example, a layout FMP of 1800 followed by an interaction FMP of 2100 leaves fmp at
        // 1800.
        if (this.fmp == 0) {
            this.fmp = fmpByLayout;
        }
        this.fmpByLayout = fmpByLayout;
        updateDisplay();
    }

    @Override
    public void setFmpByLayoutTreeNode(long nodeCount) {
        this.layoutTreeNodeCount = nodeCount;
        updateDisplay();
    }

    @Override
    public void setFmpByInteraction(long fmpByInteraction) {
        if (this.fmp == 0) {
            this.fmp = fmpByInteraction;
        }
        this.fmpByInteraction = fmpByInteraction;
        updateDisplay();
    }

    @Override
    public void setFmpByInteractionTreeNode(long nodeCount) {
        this.interactionTreeNodeCount = nodeCount;
        updateDisplay();
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
        updateDisplay();
    }

    @Override
    public void onBottomElementMarked() {
        extraHint = "\n触底元素已标记并闪烁";
        updateDisplay();
    }

    public void updateDisplay() {
        // Each time is shown relative to startTime, and "--" appears while it is not after
        // startTime. For example, startTime 1000 and fmpByLayout 1800 print "800", while an unset
        // 0 prints "--".
        String realTimeIn = realTime - startTime > 0 ? "" + (realTime - startTime) : "--";
        String fmpIn = fmp - startTime > 0 ? "" + (fmp - startTime) : "--";
        String fmpByLayoutIn = fmpByLayout - startTime > 0 ? "" + (fmpByLayout - startTime) : "--";
        String fmpByInteractionIn = fmpByInteraction - startTime > 0 ? "" + (fmpByInteraction - startTime) : "--";

        String displayContentString = String.format(
                "Timeline:%s\n首屏时间(FMP):%s\n填充率达成的FMP(有效节点数):%s(:%d)\n交互达成的FMP(有效节点数):%s(:%d)%s",
                realTimeIn, fmpIn, fmpByLayoutIn, layoutTreeNodeCount, fmpByInteractionIn, interactionTreeNodeCount, extraHint
        );
        final String HEAD = "MRN秒开DEBUG面板\n\n";
        // Only the header's characters are bolded, so the length is taken from HEAD alone.
        int length = HEAD.length();
        final SpannableStringBuilder text = new SpannableStringBuilder(HEAD + displayContentString);
        // 用StyleSpan设置字体样式，传入BOLD，将字体加粗
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The listener setters may be called off the main thread, so setText is posted to the UI
        // thread.
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    /**
     * Any exception while styling is swallowed, leaving the view partly styled.
     */
    private void initViewStyle() {
        try {
            setText("");
            setX(INITIAL_X);
            setY(INITIAL_Y);
            setMaxWidth(MAX_WIDTH);
            setTextSize(TEXT_SIZE);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(20, 12, 20, 12);
            setBackgroundColor(Color.parseColor("#FFC402"));
            setTextColor(Color.BLACK);
        } catch (Exception e) {
            return;
        }
    }

    public void stopFlashing() {
        if (isRunning) {
            isRunning = false;
        }
    }

    public void startFlashing() {
        try {
            if (!isRunning) {
                this.setOnTouchListener(new FloatViewOnTouchListener());
                isRunning = true;
                // The frame callback gets this view and the shared Choreographer; any exception
                // leaves isRunning as it was at that point.
                frameCallback = new FmpDebugFrameCallback(this, ChoreographerCompat.getInstance());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the panel by the finger's movement since the previous event, not since the press.
     */
    class FloatViewOnTouchListener implements OnTouchListener {
        boolean dragging;
        float downRawX = 0.f;
        float downRawY = 0.f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveView(event);
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }
            // Returns true for every event, so the panel consumes all touches and nothing beneath
            // it receives them.
            return true;
        }

        private void moveView(MotionEvent event) {
            dragging = true;
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // For example, a finger moving from raw x 100 to 130 shifts the view right by 30. The
            // anchor then resets to 130, so the next move adds only new movement.
            float dx = rawX - downRawX;
            float dy = rawY - downRawY;
            MRNFmpDebugView.this.setX(MRNFmpDebugView.this.getX() + dx);
            MRNFmpDebugView.this.setY(MRNFmpDebugView.this.getY() + dy);
            downRawX = rawX;
            downRawY = rawY;
        }

    }

}
