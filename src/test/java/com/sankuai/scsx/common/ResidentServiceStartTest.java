/*
 * Runs the app's start on a fresh host with the one click 同意, then checks that some posted
 * notification is on the resident service's channel. ShadowDeviceServices runs the started
 * services and posts their foreground notifications, and its Self shadow handles the service side;
 * the test only reads what Robolectric's notification manager recorded.
 */
package com.sankuai.scsx.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sankuai.saas.foundation.keepalive.utils.ResidentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once the agreement is accepted, the app's start registers the keep-alive receiver (an init task)
 * before it sends ApplicationInitMsg, so the resident service starts and shows its foreground
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceServices.class, ShadowDeviceServices.Self.class})
public class ResidentServiceStartTest {

    @Test
    public void theAppStartShowsTheResidentNotification() {
        new AppHost(new File("screens-test")).run(null, Collections.singletonList("同意"), 3);
        // ShadowDeviceServices posts each start to the main looper, so the service is created and
        // started only once the looper idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        String channel = ResidentUtils.getNotificationChannelConfig().getId();
        // The failure message lists every notification shown.
        assertTrue(String.valueOf(shown), shown.stream().anyMatch(n -> channel.equals(n.getChannelId())));
    }
}
