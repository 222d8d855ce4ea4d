package com.sankuai.xm.coredata.processor;

import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.data.DataMsgHandler;
import com.sankuai.xm.login.ConnectionClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data messages of the long connection: outgoing ones wait here until the connection is up
 * and the handler takes them; incoming ones go to the listeners.
 */
public class DataMessageProcessor {

    public interface IDataMessageListener {
        void onReceived(int appId, DataMessage dataMessage);

        /**
         * @param ack whether the messages have been acknowledged to the server
         */
        void onReceived(List<DataMessage> dataMessages, boolean ack);
    }

    private static final DataMessageProcessor INSTANCE = new DataMessageProcessor();

    private final List<IDataMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DataMessage> pending = new ArrayList<>();
    private volatile DataMsgHandler dataMsgHandler;

    public static DataMessageProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Starts with no message waiting.
     */
    public void init() {
        synchronized (pending) {
            pending.clear();
        }
    }

    public void setDataMsgHandler(DataMsgHandler handler) {
        this.dataMsgHandler = handler;
    }

    public void registerListener(IDataMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IDataMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendData(String peer, String data) {
        DataMessage message = new DataMessage();
        message.setPeer(peer);
        message.setData(data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
        send(message);
    }

    /**
     * Queues the message (given a uuid if it has none) and sends what waits if the connection is up.
     */
    public void send(DataMessage message) {
        if (message == null) {
            return;
        }
        if (message.getMsgUuid() == null) {
            message.setMsgUuid(UUID.randomUUID().toString());
        }
        synchronized (pending) {
            pending.add(message);
        }
        if (ConnectionClient.getInstance().isConnected()) {
            onConnected();
        }
    }

    /**
     * Takes a message out of the queue; one already handed on is not called back.
     */
    public boolean cancel(DataMessage message) {
        synchronized (pending) {
            return pending.remove(message);
        }
    }

    /**
     * The waiting messages, oldest first, go to the handler; those it can't send stay queued.
     */
    public synchronized void onConnected() {
        DataMsgHandler handler = dataMsgHandler;
        if (handler == null) {
            return;
        }
        List<DataMessage> waiting;
        synchronized (pending) {
            waiting = new ArrayList<>(pending);
        }
        for (DataMessage message : waiting) {
            if (handler.send(message)) {
                synchronized (pending) {
                    pending.remove(message);
                }
            }
        }
    }

    /**
     * Incoming messages: each to the listeners one by one, then all as one list.
     */
    public void onReceived(List<DataMessage> messages, boolean ack) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (IDataMessageListener listener : listeners) {
            for (DataMessage message : messages) {
                listener.onReceived(message.getAppId(), message);
            }
            listener.onReceived(messages, ack);
        }
    }
}
