/*
 * Collects log records into an unbounded raw queue and holds a second queue for records already
 * turned into text lines, so producer threads, a serializing worker and a file writer can hand
 * records along. enqueueEntity and enqueueText stamp each record with the current time and put it
 * on the raw queue. The serializer takes from that queue, fills line and puts the record on the
 * serialized queue, which the writer drains. Both queues are shared by reference through the
 * getters.
 */
package com.meituan.sankuai.navisdk.log.write;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志条目管理类
 */
public class LogContentManager {


    /**
     * 队列：尚未序列化的条目
     */
    @NonNull
    private final LinkedBlockingQueue<Content> rawQueue = new LinkedBlockingQueue<>();
    /**
     * 队列：已经序列化成字符串的条目
     */
    @NonNull
    private final LinkedBlockingQueue<Content> serializedQueue = new LinkedBlockingQueue<>();

    @NonNull
    private ILogManagerContext context;

    public LogContentManager(@NonNull ILogManagerContext context) {
        this.context = context;
    }

    /**
     * 将打点数据实体加入到 {@link #rawQueue} 后台线程即可异步序列化并保存
     */
    public synchronized void enqueueEntity(StatisticEntity entity, int logType) {
        // The time is taken at enqueue, so it later chooses the log file and the line's date
        // prefix, not the moment of serialization.
        long timestamp = System.currentTimeMillis();
        Content content = new Content();
        content.entity = entity;
        content.logType = logType;
        content.timestamp = timestamp;
        try {
            // put on an unbounded LinkedBlockingQueue does not wait for capacity; if the thread is
            // interrupted the record is dropped.
            rawQueue.put(content);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * 将打点数据字符串加入到 {@link #rawQueue} 后台线程即可异步序列化并保存
     */
    public synchronized void enqueueText(String json, int logType) {
        long timestamp = System.currentTimeMillis();
        Content content = new Content();
        content.json = json;
        content.logType = logType;
        content.timestamp = timestamp;
        try {
            rawQueue.put(content);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    @NonNull
    public LinkedBlockingQueue<Content> getSerializedQueue() {
        return serializedQueue;
    }

    @NonNull
    public LinkedBlockingQueue<Content> getRawQueue() {
        return rawQueue;
    }

    /**
     * Only one of entity or json is set at enqueue; the serializer turns entity into json and then
     * json into line, clearing each field as it goes.
     */
    public class Content {
        public StatisticEntity entity;
        public String json;
        public int logType;
        public long timestamp;

        /**
         * Final text for the file: date stamp, a space, the JSON and CRLF; it stays null when
         * neither entity nor json was set.
         */
        public String line;
    }
}
