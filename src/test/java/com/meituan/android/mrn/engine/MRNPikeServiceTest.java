package com.meituan.android.mrn.engine;

import com.dianping.sdk.pike.message.PikeRecvMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A bundle version taken offline, pushed on the pike topic "offlineInfo" for MRN on Android and
 * this app, is removed; a push for another app or another topic leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNPikeServiceTest {

    private static PikeRecvMessage push(String topic, String app) {
        PikeRecvMessage message = new PikeRecvMessage();
        message.setGroup(topic);
        message.setChannel("rrpc-1");
        message.setPayload(("{\"dynamicAppType\":\"mrn\",\"platformList\":[\"iOS\",\"Android\"],\"appList\":[\"" + app
                + "\"],\"name\":\"rn_shop_offline\",\"version\":\"1.0.0\"}").getBytes());
        return message;
    }

    @Test
    public void offlinePushRemovesTheBundleVersion() {
        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        manager.installBundle(new MRNBundle("rn_shop_offline", "1.0.0"));
        MRNPikeService service = MRNPikeService.getInstance("shop");

        // with no pike client started, the reply fails and ends a batch: one message a batch
        service.onMessagesReceived(Arrays.asList(push("offlineInfo", "other")));
        service.onMessagesReceived(Arrays.asList(push("otherTopic", "SHOP")));
        assertNotNull(manager.getBundle("rn_shop_offline", "1.0.0"));

        service.onMessagesReceived(Arrays.asList(push("offlineInfo", "SHOP")));
        assertNull(manager.getBundle("rn_shop_offline", "1.0.0"));
    }
}
