/*
 * Maps bridge event names to publisher classes and keeps a registry of live publishers keyed by
 * event name and channel. createPublisher builds a new instance on every call and does not store
 * it; callers add it with registerPublisher and later look it up or drop it with getPublisher and
 * removePublisher. getCallback builds a throwaway publisher to obtain a per-container callback
 * without any registration.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.bridge.base.FrontendContainer;

import java.util.HashMap;
import java.util.Map;

public class PublisherRepo {
    /**
     * Shared static registry; every access goes through the synchronized static methods below.
     */
    private static final Map<String, BridgePublisher> publishers = new HashMap<>();

    public static <T> T getCallback(Class<T> classType,
                                                 String event,
                                                 FrontendContainer container) {
        // NO_CHANNEL is passed, so channel-taking publishers omit channelId, while publishers
        // built without a channel still use -1.
        BridgePublisher bridgePublisher = createPublisher(event, BridgePublisher.NO_CHANNEL);
        if (bridgePublisher != null) {
            // classType.cast throws ClassCastException if the requested type does not match the
            // publisher's callback type.
            return classType.cast(bridgePublisher.createContainerCallback(container));
        }
        return null;
    }

    public static BridgePublisher createPublisher(String action, short channel) {
        BridgePublisher publisher = null;
        // An unknown action leaves publisher null, and a null action makes the string switch throw
        // NullPointerException.
        switch (action) {
            case "dxsdk.mediaDownload":
                publisher = new MediaDownloadPublisher();
                break;
            case "dxsdk.groupOpposite":
                publisher = new GroupOppositePublisher(channel);
                break;
            case "dxsdk.personOpposite":
                publisher = new PersonalOppositePublisher(channel);
                break;
            case "dxsdk.pubOpposite":
                publisher = new PubOppositePublisher(channel);
                break;
            case "dxsdk.sessionsChange":
                publisher = new SessionChangePublisher(channel);
                break;
            case "dxsdk.specialTagChange":
                publisher = new SessionTagPublisher(channel);
                break;
            case "dxsdk.sessionExtensionChange":
                publisher = new SessionExtensionPublisher(channel);
                break;
            case "dxsdk.loginStatus":
                publisher = new ConnectionPublisher();
                break;
            case "dxsdk.messages":
                publisher = new ReceiveMsgPublisher(channel);
                break;
            case "dxsdk.messagesStatusChange":
                publisher = new MsgStatusChangePublisher();
                break;
            case "dxsdk.msgAddition":
                publisher = new MsgAdditionPublisher(channel);
                break;
            case "dxsdk.audioRecord":
                publisher = new AudioRecordPublisher();
                break;
            case "dxsdk.audioPlay":
                publisher = new AudioPlayPublisher();
                break;
        }

        return publisher;
    }

    public synchronized static void registerPublisher(String eventName, short channel,
                                               BridgePublisher publisher) {
        if (publisher == null) {
            return;
        }
        // A later registration with the same event and channel replaces the earlier publisher.
        publishers.put(buildKey(eventName, channel), publisher);
    }

    private static String buildKey(String eventName, short channel) {
        // For example, "dxsdk.messages" with channel 3 gives "dxsdk.messages_3", and with
        // NO_CHANNEL gives "dxsdk.messages_-32768".
        return eventName + "_" + channel;
    }

    public synchronized static BridgePublisher getPublisher(String eventName, short channel) {
         return publishers.get(buildKey(eventName, channel));
    }

    public synchronized static BridgePublisher removePublisher(String eventName, short channel) {
        // Returns the removed publisher, or null if none was registered; it does not unbind or
        // unregister it.
        return publishers.remove(buildKey(eventName, channel));
    }
}
