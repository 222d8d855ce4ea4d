/*
 * Each private case feeds one of the app's push entry points and reads the outcome from
 * Robolectric's shadow Application. HWPushDetailActivity is built with an intent and the next
 * started activity is checked. OPPOPushService is given data messages and its sent broadcasts are
 * counted. The package manager is asked which receiver takes a Huawei intent. All cases share the
 * one Application and run in the single test's fixed order. getNextStartedActivity takes each
 * started intent off a queue, so the case that expects none relies on the two cases before it
 * having taken theirs.
 */
package com.dianping.base.push.pushservice;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.oppopush.OPPOPushService;
import com.heytap.msp.push.mode.DataMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A vendor push message as the app's manifest receives it: a tapped notification opens its page
 * through HWPushDetailActivity, and an OPPO data message is handed on once, never twice, and
 * never after it expired; Huawei's push intent reaches the receiver the manifest names for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageFlowTest {

    /**
     * The one Application whose started activities and sent broadcasts the cases read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void tappedNotificationOpensItsPageInTheApp() {
        // The target url arrives as an extra, and jsonMsg carries the group and message ids.
        Intent click = new Intent("com.dianping.dpmtpush.CLICK_NOTIFICATION")
                .putExtra("url", "dpmtpush://push/order?id=7")
                .putExtra("jsonMsg", "{\"groupid\":\"g\",\"pushmsgid\":\"m1\"}");
        Robolectric.buildActivity(HWPushDetailActivity.class, click).create();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("dpmtpush://push/order?id=7"), opened.getData());
        // The package pins the view intent to this app, so another app handling the same scheme
        // cannot receive it.
        assertEquals(app.getPackageName(), opened.getPackage());
        assertTrue(opened.getBooleanExtra("fromPushMsg", false));
    }

    private void vendorLinkOpensTheUrlItsDetailCarries() throws Exception {
        JSONObject detail = new JSONObject().put("url", "dpmtpush://push/list").put("pushmsgid", "m2");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmtpush://push?detail=" + Uri.encode(detail.toString())));
        Robolectric.buildActivity(HWPushDetailActivity.class, link).create();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmtpush://push/list"), opened.getData());
    }

    private void notificationWithoutUrlOpensNothing() {
        Robolectric.buildActivity(HWPushDetailActivity.class,
                new Intent("com.dianping.dpmtpush.CLICK_NOTIFICATION")).create();
        // A click intent that has no url extra starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void oppoPassThroughIsHandedOnOnceAndNotAfterItExpired() throws Exception {
        OPPOPushService service = Robolectric.setupService(OPPOPushService.class);

        // p1 arrives twice, so the second copy checks that a repeated id is not handed on again;
        // p2's expired time lies one second in the past.
        service.processMessage(app, message(new JSONObject().put("pushmsgid", "p1").put("passthrough", 1)));
        service.processMessage(app, message(new JSONObject().put("pushmsgid", "p1").put("passthrough", 1)));
        service.processMessage(app, message(new JSONObject().put("pushmsgid", "p2").put("passthrough", 1)
                .put("expired", System.currentTimeMillis() - 1000)));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        int handedOn = 0;
        // Only ACTION_PASS_THROUGH broadcasts are counted; any other broadcast from the service is
        // skipped.
        for (Intent intent : broadcasts) {
            if (PushUtils.ACTION_PASS_THROUGH.equals(intent.getAction())) {
                handedOn++;
                JSONObject message = new JSONObject(intent.getStringExtra("message"));
                assertEquals("p1", message.getString("pushmsgid"));
                assertEquals(8, message.getInt("pushchannel"));
            }
        }
        assertEquals(1, handedOn);
    }

    private void huaweiPushIntentReachesItsManifestReceiver() {
        // setPackage limits the query to receivers declared in this app's own manifest.
        Intent receive = new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(receive, 0);
        assertEquals(1, receivers.size());
        assertEquals(HWPushMessageReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    /**
     * The JSON goes in as the message's content string, which processMessage is given to read.
     */
    private static DataMessage message(JSONObject content) {
        DataMessage message = new DataMessage();
        message.setContent(content.toString());
        return message;
    }

    /**
     * The app can be created once per JVM, so the cases run in one test.
     */
    @Test
    public void pushMessagesReachTheirPagesOnce() throws Exception {
        tappedNotificationOpensItsPageInTheApp();
        vendorLinkOpensTheUrlItsDetailCarries();
        notificationWithoutUrlOpensNothing();
        oppoPassThroughIsHandedOnOnceAndNotAfterItExpired();
        huaweiPushIntentReachesItsManifestReceiver();
    }
}
