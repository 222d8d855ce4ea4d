// Stand-in for the long-connection push SDK: its push server is the start's push stand-in, in this process.
// Started, it is connected (its status listeners are told); a message that server pushes for a command
// (receiveMessage) reaches each subscription of that command.
package com.dianping.sharkpush;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharkPush {

    private static final List<StatusListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static final Map<Integer, SharkPushRequest.PushCallback> REQUESTS = new ConcurrentHashMap<>();

    private static final Map<Integer, String> COMMANDS = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    private static volatile boolean sUseBeta;

    private static volatile String sUnionId;

    private static volatile boolean sStarted;

    private SharkPush() {
    }

    /**
     * Chooses the test (true) or live (false) push server.
     */
    public static void setUseBeta(boolean useBeta) {
        sUseBeta = useBeta;
    }

    public static boolean isUseBeta() {
        return sUseBeta;
    }

    public static void addStatusListener(StatusListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeStatusListener(StatusListener listener) {
        LISTENERS.remove(listener);
    }

    private static volatile boolean sConnected;

    /**
     * Starts the connection to the push server, which is then up; the listeners are told.
     */
    public static void start() {
        sStarted = true;
        sConnected = true;
        for (StatusListener listener : LISTENERS) {
            listener.onChange(true);
        }
    }

    /**
     * A message the push server pushes for {@code cmd}: handed to each subscription of that
     * command, in the order subscribed. Returns how many it reached; -1, handing nothing on, while
     * the connection is down.
     */
    public static int receiveMessage(String cmd, byte[] data) {
        if (!sConnected) {
            return -1;
        }
        int reached = 0;
        for (Map.Entry<Integer, String> request : new java.util.TreeMap<>(COMMANDS).entrySet()) {
            SharkPushRequest.PushCallback callback = REQUESTS.get(request.getKey());
            if (cmd.equals(request.getValue()) && callback != null) {
                callback.onReceive(cmd, data);
                reached++;
            }
        }
        return reached;
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static void setUnionId(String unionId) {
        sUnionId = unionId;
    }

    public static String getUnionId() {
        return sUnionId;
    }

    private static volatile int sChannel;

    private static volatile String sUserId;

    /**
     * The channel the subscriptions are registered under.
     */
    public static void setChannel(int channel) {
        sChannel = channel;
    }

    public static int getChannel() {
        return sChannel;
    }

    /**
     * The signed-in user the pushes are addressed to.
     */
    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static boolean isConnected() {
        return sConnected;
    }

    /**
     * Subscribes to pushes of a command.
     *
     * @return the request id to stop the subscription with
     */
    public static int subscribe(String cmd, boolean needAck, boolean needReplay, SharkPushRequest.PushCallback callback) {
        int requestId = NEXT_REQUEST_ID.getAndIncrement();
        COMMANDS.put(requestId, cmd);
        REQUESTS.put(requestId, callback);
        return requestId;
    }

    /**
     * Subscribes to pushes of a command, without ack or replay.
     */
    public static int subscribe(String cmd, SharkPushRequest.PushCallback callback) {
        return subscribe(cmd, false, false, callback);
    }

    public static void unsubscribe(int requestId) {
        REQUESTS.remove(requestId);
        COMMANDS.remove(requestId);
    }

    /**
     * Ends every subscription that delivers to the receiver; a null receiver has none.
     */
    public static void unregister(SharkPushRequest.PushCallback receiver) {
        REQUESTS.values().removeIf(callback -> callback == receiver);
        COMMANDS.keySet().retainAll(REQUESTS.keySet());
    }

    /**
     * Told when the push connection becomes available or unavailable.
     */
    public interface StatusListener {

        void onChange(boolean available);
    }
}
