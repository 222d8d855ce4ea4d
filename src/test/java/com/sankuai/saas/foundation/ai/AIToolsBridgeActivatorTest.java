/*
 * Boots the app and subscribes a receiver to the web bridge's message type in the KNB scope. It
 * then publishes a STATUS_UPDATE tool message in the MSI scope. The test checks that exactly one
 * message, with the same taskId, reaches the receiver. The subscription is made before publishing
 * so that the forwarded message is caught.
 */
package com.sankuai.saas.foundation.ai;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.meituan.msi.MSI;
import com.meituan.msi.event.IEventReceiver;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AI tools bundle is in the app's bundle table: once the start has run it, a tool message on
 * the bridge whose type has no command is passed on to the web page unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class AIToolsBridgeActivatorTest {

    @Test
    public void theStartListensToToolMessagesAndPassesUnknownOnesToTheWebPage() {
        InitManager.getInstance().init((CommonApplication) RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        final List<JsonObject> toWebPage = new ArrayList<>();
        MSI.subscribeEventNoContext(Constants.Bridge.BRIDGE_MESSAGE_TYPE, Constants.Bridge.KNB_SCOPE, new IEventReceiver() {
            @Override
            public void onEvent(String type, String action, JsonObject data, String fromModule) {
                toWebPage.add(data);
            }
        });

        JsonObject message = new JsonObject();
        message.addProperty("type", Constants.MessageType.STATUS_UPDATE);
        message.addProperty("taskId", "task-7");
        // The size is checked right after this call without idling the looper, so the forwarding
        // is expected to happen within the publish.
        MSI.publishEvent(Constants.Bridge.TOOL_BRIDGE_MESSAGE_TYPE, Constants.Bridge.MSI_SCOPE, message);

        assertEquals(1, toWebPage.size());
        assertEquals("task-7", toWebPage.get(0).get("taskId").getAsString());
    }
}
