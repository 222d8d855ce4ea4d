package com.sankuai.xm.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base screen of the video module, with timers: startTimer makes onTimer run on the main thread
 * after the interval, again and again when repeating, until stopTimer.
 */
public class BaseActivity extends Activity {

    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2), msg.arg2);
            }
            onTimer(msg.what);
        }
    };

    /** Starts (or restarts) timer id; its first tick comes after intervalMs. */
    public void startTimer(int id, int intervalMs, boolean repeat) {
        timerHandler.removeMessages(id);
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(id, repeat ? 1 : 0, intervalMs), intervalMs);
    }

    public void stopTimer(int id) {
        timerHandler.removeMessages(id);
    }

    /** One tick of timer id. */
    public void onTimer(int id) {
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
