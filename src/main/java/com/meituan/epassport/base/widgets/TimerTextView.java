/*
 * Text view for resending a verification code: startTimer disables it and shows a per-second
 * countdown, then re-enables it with the retrieve-code text. Each step posts the next one a second
 * later on the view itself. The detached flag, kept up to date by the window attach callbacks,
 * stops the chain at its next tick.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.epassport.base.R;

import java.util.Locale;

public class TimerTextView extends AppCompatTextView {

    public static final int DEFAULT_COUNTDOWN = 60;
    /**
     * Set while the view is off the window; a pending tick then ends the countdown instead of
     * rescheduling.
     */
    private boolean detached = false;

    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    private void showCountdown(int seconds) {
        setEnabled(false);
        // The resource string is a template whose placeholder receives the remaining seconds as
        // text.
        String template = getContext().getString(R.string.epassport_register_resend_sms_timer);
        setText(String.format(Locale.getDefault(), template,
                String.valueOf(seconds)));
    }

    private void showRetrieveCode() {
        setEnabled(true);
        setText(getContext().getString(R.string.epassport_retrieve_code));
    }

    private void countdownTick(int second) {
        runCountdown(second - 1);
    }

    /**
     * Shows the number and schedules the next tick while second is positive and the view is
     * attached; at zero, or once detached, it restores the clickable retrieve state and posts
     * nothing more.
     */
    private void runCountdown(int second) {
        if (second > 0 && !detached) {
            showCountdown(second);
            postDelayed(() -> countdownTick(second), DateUtils.SECOND_IN_MILLIS);
        } else {
            showRetrieveCode();
        }
    }

    public void startTimer() {
        // Starts at 59: the first text shows 59, the last shows 1, and the view re-enables 59
        // seconds after the call.
        runCountdown(DEFAULT_COUNTDOWN - 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
