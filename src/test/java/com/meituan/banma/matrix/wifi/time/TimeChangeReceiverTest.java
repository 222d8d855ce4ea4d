package com.meituan.banma.matrix.wifi.time;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meituan.banma.databoard.DataBoard;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's time-set broadcast reaches the manifest's TimeChangeReceiver, which has the app
 * clock drop its synced offset and sync again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeChangeReceiverTest {

    @Test
    public void timeSetBroadcastDropsTheClocksOffset() {
        Application app = RuntimeEnvironment.getApplication();
        DataBoard.init(app);
        AppClock.initializeClock();
        DataBoard.getInstance().put("time_offset", 86_400_000L);
        AppClock.reloadTimeOffset();

        // past the receiver's 500 ms debounce from boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // a day's offset is gone (a new sync, if the time server answers, sets only the real one)
        assertTrue(Math.abs(DataBoard.getInstance().getLong("time_offset", 0L)) < 600_000L);
    }
}
