/*
 * Two tests on MsgCenter. The first checks that a message reaches only the listeners subscribed
 * under its name whose payload type matches. A listener subscribed twice hears it once, and
 * nothing arrives after unsubscribe. The second checks that a listener may unsubscribe itself
 * inside its own onMessage, and that later publishes no longer reach it.
 */
package com.sankuai.titans.base.jshost;

import com.sankuai.titans.protocol.webcompat.jshost.AbsMsgCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgCenterTest {

    @Test
    public void aMessageReachesTheSubscribersOfItsNameAndPayloadTypeUntilTheyUnsubscribe() {
        final List<String> received = new ArrayList<>();
        MsgCenter center = new MsgCenter();
        AbsMsgCenter.OnMsgReceivedListener<String> text = new AbsMsgCenter.OnMsgReceivedListener<String>() {
            @Override
            public void onMessage(String msgName, String data) {
                received.add("text " + msgName + " " + data);
            }
        };
        AbsMsgCenter.OnMsgReceivedListener<Integer> number = new AbsMsgCenter.OnMsgReceivedListener<Integer>() {
            @Override
            public void onMessage(String msgName, Integer data) {
                received.add("number " + msgName + " " + data);
            }
        };
        center.subscribe("order", text);
        // A duplicate subscription: the expected list still holds one "text order paid" entry.
        center.subscribe("order", text);
        center.subscribe("order", number);

        center.publish("order", "paid");
        // An Integer payload reaches only the Integer listener, and "paid" above reached only the
        // String one.
        center.publish("order", 42);
        // Another name, so no listener hears it.
        center.publish("refund", "paid");
        center.unsubscribe("order", text);
        // After unsubscribe the String listener hears nothing, and the Integer listener does not
        // match a String payload.
        center.publish("order", "closed");

        assertEquals("[text order paid, number order 42]", received.toString());
    }

    @Test
    public void aSubscriberMayUnsubscribeWhileItHearsAMessage() {
        final List<String> received = new ArrayList<>();
        final MsgCenter center = new MsgCenter();
        center.subscribe("order", new AbsMsgCenter.OnMsgReceivedListener<String>() {
            @Override
            public void onMessage(String msgName, String data) {
                received.add(data);
                // Removes itself during the publish that is delivering to it; the publish must not
                // fail, and "closed" must not arrive.
                center.unsubscribe("order", this);
            }
        });

        center.publish("order", "paid");
        center.publish("order", "closed");

        assertEquals("[paid]", received.toString());
    }
}
