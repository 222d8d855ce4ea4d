/*
 * Native countdown widget: a horizontal row of prefix text, a spacer and time text, driven by its
 * own CountdownProTimer. The timer starts when the view is attached to a window and stops when it
 * is detached, and the view manager can also start or stop it by command. Timer callbacks arrive
 * on the timer's executor thread; setTimerText formats there and posts only the setText to the
 * main thread, while events go to JavaScript straight from that thread. Setters only store values,
 * so a running timer sees them only after startTimer is called again.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.text.ReactTextView;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.Objects;

public class CountdownView extends LinearLayout implements CountdownListener {

    private static final String TAG = CountdownView.class.getSimpleName();

    private static final long SECOND_MILLIS = 1000;

    // 主线程handler
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // 计时器
    private CountdownProTimer timer;

    private ReactTextView timeTextView;

    // 当前倒计时格式，通过 setFormat 更新
    private String format;

    // 前面文字
    private ReactTextView prefixTextView;

    private CountDownMode countDownMode;

    // 最大正计时时长
    private long maxForwardTime;

    // 目标时间，单位为毫秒
    private long targetTime;

    // 计时间隔，单位为毫秒
    private long interval;

    // 当前的倒计时
    private long currentTime = 0;

    /**
     * Rounding for positive (elapsed) values; backRoundingMode covers negative (remaining) values.
     */
    private CountdownRoundingMode forwardRoundingMode;

    private CountdownRoundingMode backRoundingMode;

    private Space prefixSpacer;

    public CountdownView(Context context) {
        super(context);
        initViews(context);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        prefixTextView = new ReactTextView(context);
        prefixTextView.setSingleLine(true);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        prefixSpacer = new Space(context);

        timeTextView = new ReactTextView(context);
        timeTextView.setSingleLine(true);
        timeTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The time text is single-line, so overlong text is cut with an ellipsis at the end
        // instead of wrapping.
        timeTextView.setEllipsize(TextUtils.TruncateAt.END);

        addView(prefixTextView);
        addView(prefixSpacer);
        addView(timeTextView);

        timer = new CountdownProTimer();
        // Ties the timer's lifetime to the window, so a removed view stops ticking; startTimer on
        // attach uses whatever config has been set so far.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                startTimer();
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
                stopTimer();
            }
        });
    }

    /**
     * Compares the current text with the text about to be set. Returns true when the length
     * changes, e.g. "99:59" to "100:00", or when the new text is wider than the view and the view
     * does not yet fill all the width its siblings leave free.
     */
    private boolean needsRelayout(final ReactTextView view, final String newText) {
        final boolean sameLength = view.getText().length() == newText.length();
        final boolean overflow = Layout.getDesiredWidth(newText, view.getPaint()) > view.getWidth();

        int extraWidth = 0;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (child != view) {
                extraWidth += child.getWidth();
            }
        }
        final boolean exceedLimit = view.getWidth() == (getWidth() - extraWidth);
        return !sameLength || (!exceedLimit && overflow);
    }

    /**
     * needsRelayout must run before setText, since it reads the old text.
     */
    private void applyTimeText(final String text) {
        final boolean relayout = needsRelayout(timeTextView, text);
        timeTextView.setText(text);

        // 通过文本内容测算控件的大小
        if (relayout) {
            remeasure(this);
        }
    }

    private void sendErrorEvent(final CountDownErrorCode errorCode) {
        final WritableMap map = Arguments.createMap();
        map.putInt("errorCode", errorCode.getCode());
        final ReactContext reactContext = (ReactContext) getContext();
        // 发送事件
        if (null != reactContext) {
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onError", map);
        }
    }

    private void sendFinishEvent() {
        final ReactContext reactContext = (ReactContext) getContext();
        // 发送事件
        if (null != reactContext) {
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFinish", null);
        }
    }

    /**
     * remainSeconds carries the sign of the timer value, so countdowns report negative seconds,
     * e.g. -9600 ms gives Math.round(-9.6f) = -10.
     */
    private void sendTickEvent(final long remainSeconds) {
        final WritableMap map = Arguments.createMap();
        map.putInt("remainSeconds", (int) remainSeconds);
        final ReactContext reactContext = (ReactContext) getContext();
        // 发送事件
        if (null != reactContext) {
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onTick", map);
        }
    }

    /**
     * Measures this container at exactly its last measured size and lays it out at its current
     * bounds, so children are re-measured for the new text without changing the container's frame.
     */
    private void remeasure(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Saves the value so setFormat can redraw it. Negative values use backRoundingMode, positive
     * ones forwardRoundingMode, and zero is never rounded up; the absolute value is formatted.
     * Example: -9400 ms with mm:ss and interval 1000 gives 00:10 under CEIL and 00:09 under FLOOR.
     */
    private void setTimerText(final long timeInMills) {
        currentTime = timeInMills;
        try {
            // 通过 roundingMode 来决定当前的计时应该向上取整还是向下取整
            final boolean ceilCurrent = (timeInMills < 0 && backRoundingMode == CountdownRoundingMode.CEIL)
                || (timeInMills > 0 && forwardRoundingMode == CountdownRoundingMode.CEIL);

            final String formatText = TimeFormatter.format(format, Math.abs(timeInMills), interval, ceilCurrent);
            // Only the text update is posted to the main thread; formatting runs on the caller's
            // thread.
            MAIN_HANDLER.post(() -> applyTimeText(formatText));
        } catch (Exception e) {
            sendErrorEvent(CountDownErrorCode.CODE_EXCEPTION);
            Log.e(TAG, "setTimerText: setText Error: " + e);
        }
    }

    /**
     * Called on the timer's executor thread; the value is milliseconds relative to targetTime,
     * negative before it.
     */
    @Override
    public void onTick(final long timeLeftInMilliseconds) {
        setTimerText(timeLeftInMilliseconds);
        sendTickEvent(Math.round((float) timeLeftInMilliseconds / SECOND_MILLIS));
    }

    @Override
    public void onFinish(final long endTimeMills) {
        // Draws the final value before sending onFinish, e.g. 0 for a finished countdown.
        setTimerText(endTimeMills);
        sendFinishEvent();
    }

    @Override
    public void onError(final CountDownErrorCode errorCode) {
        sendErrorEvent(errorCode);
    }

    public boolean isTimerRunning() {
        return timer != null && timer.isRunning();
    }

    public void startTimer() {
        // Restarts from scratch: CountdownProTimer.start cancels any current schedule before
        // applying these fields.
        timer.start(this, targetTime, maxForwardTime, interval, countDownMode);
    }

    public void stopTimer() {
        if (null != timer) {
            timer.stop();
        }
    }


    public void setAlign(final CountDownTextAlign align) {
        setGravity(CountDownTextAlign.getGravity(align));
    }

    public void setBackRoundingMode(final CountdownRoundingMode roundingMode) {
        this.backRoundingMode = roundingMode;
    }

    public void setCountDownMode(final CountDownMode mode) {
        this.countDownMode = mode;
    }

    public void setFormat(final String format) {
        // Redraws only when the format really changes and StringUtils.anyEmpty reports the time
        // text as not empty, so nothing is drawn from currentTime before the first tick has set a
        // text.
        final boolean shouldRefresh = !Objects.equals(this.format, format) && !StringUtils.anyEmpty(timeTextView.getText());
        // 记录当前格式
        this.format = format;
        if (shouldRefresh) {
            setTimerText(currentTime);
        }
    }

    public void setForwardRoundingMode(final CountdownRoundingMode roundingMode) {
        this.forwardRoundingMode = roundingMode;
    }

    public void setInterval(final long interval) {
        // Non-positive intervals become 1000 ms; the timer hands this to scheduleWithFixedDelay,
        // which needs a positive delay, and TimeFormatter uses it as the smallest rounding step.
        this.interval = interval <= 0 ? 1000 : interval;
    }

    public void setMaxForwardTime(final long time) {
        maxForwardTime = time;
    }

    public void setPrefixSpacing(final int spacing) {
        // Negative spacing is clamped to 0 dip before conversion to pixels.
        prefixSpacer.setLayoutParams(new LinearLayout.LayoutParams((int) PixelUtil.toPixelFromDIP(Math.max(spacing, 0)), LayoutParams.WRAP_CONTENT));
    }

    public void setPrefixText(final String prefixText) {
        final boolean relayout = needsRelayout(prefixTextView, prefixText);
        prefixTextView.setText(prefixText);
        if (relayout) {
            remeasure(this);
        }
    }

    public void setPrefixTextColor(final int colorInt) {
        // Color.WHITE, the manager's fallback for an unparsable color, leaves the current color
        // unchanged, even when white was given on purpose; setTimeTextColor follows the same rule.
        if (colorInt == Color.WHITE) {
            return;
        }
        prefixTextView.setTextColor(colorInt);
    }


    public void setPrefixTextSize(final int size) {
        // Non-positive sizes, such as the manager's default 0, keep the current size; positive
        // values go to TextView.setTextSize, which reads them as sp. setTimeTextSize follows the
        // same rule.
        if (size <= 0) {
            return;
        }
        prefixTextView.setTextSize(size);
    }

    public void setTargetTime(final long targetTime) {
        this.targetTime = targetTime;
    }

    public void setTimeTextColor(final int colorInt) {
        if (colorInt == Color.WHITE) {
            return;
        }
        timeTextView.setTextColor(colorInt);
    }

    public void setTimeTextSize(final int size) {
        if (size <= 0) {
            return;
        }
        timeTextView.setTextSize(size);
    }
}
