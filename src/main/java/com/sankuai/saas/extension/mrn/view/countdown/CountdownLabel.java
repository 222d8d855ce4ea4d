/*
 * Text view showing a mm:ss countdown to an absolute wall-clock target, ticked by a
 * CountdownTimer. The setters only store configuration, and startTimer reads the target, interval,
 * reverse and stopped flags, so the setters must run before it. Attaching to a window starts the
 * timer and detaching cancels it. startTimer may be called again at any time, and it replaces any
 * running timer. On finish the label shows 00:00 and then calls the optional finish listener.
 */
package com.sankuai.saas.extension.mrn.view.countdown;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.views.text.ReactTextView;
import com.sankuai.saas.common.util.log.CodeLogger;

import java.util.Locale;

public class CountdownLabel extends ReactTextView {

  private static final long SECOND_MILLIS = 1000;
  private boolean reverseEnabled;
  private String prefixText;
  private long targetTime;
  private long interval;
  // 控制倒计时是否结束
  private boolean stopped;
  private CountdownTimer timer;

  private OnTimerFinishListener onTimerFinishListener;

  public interface OnTimerFinishListener {
    void onFinish();
  }

  public CountdownLabel(final Context context) {
    super(context);
    this.setGravity(Gravity.CENTER);

    // Ties ticking to window attachment, so a detached label stops posting updates and restarts
    // from the current time when re-attached.
    addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        startTimer();
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        stopTimer();
      }
    });
  }


  private String formatDuration(long inputMills) {
    // Negative input clamps to 00:00, and minutes are not capped at 59: 3,725,000 ms is 3725 s,
    // shown as 62:05.
    long millis = inputMills < 0 ? 0 : inputMills;
    int durationInSecond = (int) (millis / SECOND_MILLIS);
    int minute = durationInSecond / 60;
    int seconds = durationInSecond % 60;
    return padTwoDigits(minute) + ":" + padTwoDigits(seconds);
  }

  private void setTimerText(final long millis) {
    String format = formatDuration(millis);
    // The prefix is joined with a single space, so a prefix of "Left" and 65,000 ms give "Left
    // 01:05".
    String text = !TextUtils.isEmpty(prefixText) ? prefixText + " " + format : format;

    try {
      setText(text);
    } catch (Exception e) {
      CodeLogger.reportErrorWithDefaultTitle(
          "mrn", "setCountdownLabel", "result", null, e);
    }
  }

  public void stopTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public void startTimer() {
    // A target of zero or below counts as unset, so nothing is started or displayed.
    if (targetTime <= 0) {
      return;
    }
    // This goes negative once the target has passed, and the timer then finishes at once unless
    // reverse counting is on.
    long timeLeft = targetTime - System.currentTimeMillis();
    if (!stopped) {
      if (timer != null) {
        timer.cancel();
      }
      timer = createTimer(timeLeft, interval);
      timer.setReverseEnabled(reverseEnabled);
      timer.start();
    } else {
      // A stopped label cancels any running timer and shows a frozen value. With reverse on, a
      // past target shows the time elapsed since it: -5,000 ms shows 00:05. Without reverse, the
      // value clamps to 00:00.
      stopTimer();
      long displayTime = timeLeft;
      if (timeLeft < 0 && reverseEnabled) {
        displayTime = -timeLeft;
      }
      setTimerText(displayTime);
    }
  }

  private String padTwoDigits(int i) {
    return String.format(Locale.getDefault(), "%02d", i);
  }

  private CountdownTimer createTimer(long millis, long interval) {
    long ival;
    // A zero or negative interval falls back to one-second ticks.
    if (interval <= 0) {
      ival = 1000L;
    } else {
      ival = interval;
    }
    return new CountdownTimer(millis, ival) {
      @Override
      public void onFinish() {
        // Forces 00:00 before notifying, even if the last tick showed a higher value.
        setTimerText(0);
        if (onTimerFinishListener != null) {
          onTimerFinishListener.onFinish();
        }
      }

      @Override
      public void onTick(long millisUntilFinished) {
        setTimerText(millisUntilFinished);
      }
    };
  }

  public void setReverseEnabled(boolean enabled) {
    reverseEnabled = enabled;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public void setOnTimerFinishListener(OnTimerFinishListener listener) {
    this.onTimerFinishListener = listener;
  }

  public void setPrefixText(String prefixText) {
    this.prefixText = prefixText;
  }

  public void setStoppedFlag(boolean stopped) {
    this.stopped = stopped;
  }

  /**
   * 设置倒数的结束时间
   */
  public void setTime(final long time) {
    // Milliseconds since the epoch, compared with System.currentTimeMillis; it takes effect only
    // on the next startTimer call.
    this.targetTime = time;
  }

}
