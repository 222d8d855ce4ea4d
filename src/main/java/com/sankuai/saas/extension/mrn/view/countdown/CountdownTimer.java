/*
 * Countdown clock whose ticks run on the main looper through a Handler that holds the timer only
 * weakly, so a collected timer stops ticking silently. start records a finish time on the
 * elapsed-realtime clock and posts the first tick. Each tick reports the remaining time and
 * schedules the next, subtracting the time the callback took so ticks stay on the interval grid.
 * With reverse enabled, ticking continues past zero and reports the time elapsed since finishing.
 * cancel, start and tick handling all lock the timer instance, so a tick never interleaves with
 * them.
 */
package com.sankuai.saas.extension.mrn.view.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Timer
 * 模拟 {@link android.os.CountDownTimer}
 * 在父view detach时 UI会暂停
 */
public abstract class CountdownTimer {

  private static final int MSG_TICK = 1;

  private static class TimerHandler extends Handler {

    private WeakReference<CountdownTimer> timerRef;

    TimerHandler(CountdownTimer countdownTimer) {
      super(Looper.getMainLooper());
      timerRef = new WeakReference<>(countdownTimer);
    }

    private void scheduleNext(CountdownTimer timer, long millisLeft, long delayedTime) {
      long afterDelayedTime;
      long predictedElapsedTime;

      long currentElapsedTime = SystemClock.elapsedRealtime();

      // The time spent inside onTick since delayedTime was captured.
      afterDelayedTime = currentElapsedTime - delayedTime;

      long delay;
      // Within the last interval, the next tick lands at the finish time: 400 ms left after a 30
      // ms callback waits 370 ms, and it never waits less than 0.
      if (millisLeft < timer.countDownInterval) {
        long subElapsedTime = millisLeft - afterDelayedTime;
        delay = subElapsedTime >= 0 ? subElapsedTime : 0;
      } else {
        // Missed intervals are skipped rather than replayed: with interval 1000 and a 2,300 ms
        // callback, -1300 becomes 700, so the next tick waits 700 ms.
        predictedElapsedTime = timer.countDownInterval - afterDelayedTime;
        while (predictedElapsedTime < 0) {
          predictedElapsedTime += timer.countDownInterval;
        }
        delay = predictedElapsedTime;
      }
      sendMessageDelayed(obtainMessage(MSG_TICK), delay);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      CountdownTimer timer = timerRef.get();
      if (timer == null) {
        return;
      }
      synchronized (timer) {
        // A tick already dispatched before cancel took the lock stops here; cancel's
        // removeMessages only drops queued ones.
        if (timer.cancelled) {
          return;
        }

        final long millisLeft = timer.finishTime - SystemClock.elapsedRealtime();
        long delayedTime;
        if (millisLeft <= 0) {
          delayedTime = SystemClock.elapsedRealtime();

          // finished keeps onFinish to once per start, even though reverse ticks keep arriving.
          if (!timer.finished) {
            timer.onFinish();
            timer.finished = true;
          }

          // 是否倒数到0后继续倒数
          if (timer.reverseEnabled) {
            // -millisLeft is the positive time past the finish. Passing a full interval as
            // millisLeft keeps the schedule on the regular-interval branch.
            timer.onTick(-millisLeft);
            scheduleNext(timer, timer.countDownInterval, delayedTime);
          }
        } else {
          delayedTime = SystemClock.elapsedRealtime();
          timer.onTick(millisLeft);
          scheduleNext(timer, millisLeft, delayedTime);
        }
      }
    }
  }


  /**
   * millis - 倒计时总时长 ms
   */
  private final long millisInFuture;

  /**
   * 间隔
   */
  private final long countDownInterval;

  /**
   * 是否允许一直倒数(倒数到0后继续倒数)
   */
  private boolean reverseEnabled;

  /**
   * 倒计时到了0后已经完成执行{@link CountdownTimer#onFinish()} 就不再调用了
   */
  private boolean finished;

  private boolean cancelled = false;

  private Handler handler = new TimerHandler(this);

  /**
   * millis - 倒计时总时长
   * interval - 刷新间隔
   */
  public CountdownTimer(long millis, long interval) {
    millisInFuture = millis;
    countDownInterval = interval;
  }

  private long finishTime;

  /**
   * 取消倒计时
   */
  public final synchronized void cancel() {
    // Setting the flag first also stops a tick already dispatched before removeMessages runs.
    cancelled = true;
    handler.removeMessages(MSG_TICK);
  }

  public final synchronized CountdownTimer start() {
    cancelled = false;
    finished = false;
    // A non-positive duration without reverse finishes synchronously with no tick and no
    // finishTime update.
    if (millisInFuture <= 0 && !reverseEnabled) {
      onFinish();
      return this;
    }
    // Uses elapsedRealtime, so wall-clock changes do not shift the finish.
    finishTime = SystemClock.elapsedRealtime() + millisInFuture;
    handler.sendMessage(handler.obtainMessage(MSG_TICK));
    return this;
  }

  public void setReverseEnabled(boolean enabled) {
    reverseEnabled = enabled;
  }

  /**
   * Callback fired on regular interval.
   *
   * @param millisUntilFinished - 剩余的时间
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Callback fired 倒计时结束
   */
  public abstract void onFinish();
}
