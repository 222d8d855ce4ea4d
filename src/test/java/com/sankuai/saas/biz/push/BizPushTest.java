package com.sankuai.saas.biz.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sankuai.saas.biz.account.trantor.ui.LoginActivity;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's push bundle as the app starts it: its activator, named in the service table, hands
 * the push channel its message handler; a pushed message passes the login, tenant and store checks,
 * shows as a notification (an operation that no handler takes shows nothing), and tapping it opens
 * InnerNotificationActivity, which routes to the page the message names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class BizPushTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void push(String message) {
        app.sendBroadcast(new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE")
                .setPackage(app.getPackageName())
                .putExtra("message", message));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushedMessageShowsANoticeThatOpensItsPage() throws Exception {
        // an operation no handler takes is dropped: it shows nothing
        push("{\"pushmsgid\":\"p-0\",\"extra\":{\"operation\":{\"operation\":\"dance\",\"title\":\"跳舞\","
                + "\"content\":\"未知操作\",\"url\":\"account/login\"}}}");
        push("{\"pushmsgid\":\"p-1\",\"title\":\"新订单\",\"content\":\"您有一笔新订单\","
                + "\"url\":\"account/login?checkLogin=false&msgId=42\"}");

        await(() -> notifications.size() == 1);
        Notification notice = notifications.getAllNotifications().get(0);
        assertEquals("新订单", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一笔新订单", notice.extras.getString(Notification.EXTRA_TEXT));
        // the lock-screen switch is off by default, so the notice is not public on the lock screen
        assertEquals(Notification.VISIBILITY_PRIVATE, notice.visibility);

        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(InnerNotificationActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(InnerNotificationActivity.class, tap).create();
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
