/*
 * Turns one performance sample, keyed by mrnKey, into a JSON string using Android's JsonWriter.
 * The output has the form {"mrnKey":…,"arguments":[…]}, where the array holds either nothing or
 * one object with the sample's five string fields. Other code offers batches of JS function-cost
 * records onto the shared static queue. Each toString call that has an argument removes at most
 * one batch and embeds it, so a batch is sent in at most one message.
 */
package com.meituan.android.mrn.debug.websocket.model;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.JsonWriter;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WebsocketMessage {
    public String mrnKey;
    public Argument argument;
    /**
     * Bounded to 100 pending batches and safe to use from several threads; once full, offer
     * returns false and put blocks until a message drains one.
     */
    public static BlockingQueue<ReadableArray> functionCostQueue = new LinkedBlockingQueue<>(100);

    public static class Argument {
        public String ui;
        public String js;
        public String cpu;
        public String memory;
        public String jsToNativeTime;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public String toString() {
        StringWriter str = new StringWriter();
        JsonWriter writer = new JsonWriter(str);
        try {
            writer.beginObject()
                    .name("mrnKey")
                    .value(mrnKey)
                    .name("arguments")
                    .beginArray();
            // With no argument the array stays empty and the queue is not polled, so pending
            // batches wait for a later message.
            if (argument != null) {
                writer.beginObject()
                        .name("ui")
                        .value(argument.ui)
                        .name("js")
                        .value(argument.js)
                        .name("cpu")
                        .value(argument.cpu)
                        .name("memory")
                        .value(argument.memory)
                        .name("jsToNativeTime")
                        .value(argument.jsToNativeTime);
                // poll does not block and yields null when nothing is queued; the batch is removed
                // here even if writing fails later.
                ReadableArray readableArray = WebsocketMessage.functionCostQueue.poll();
                if (readableArray != null && readableArray.size() > 0) {
                    writer.name("jsFunctionCost").beginArray();
                    for (int i = 0; i < readableArray.size(); i++) {
                        ReadableMap arg = readableArray.getMap(i);
                        writer.beginObject();
                        // Numbers are written as JSON numbers; any other value goes through
                        // String.valueOf, so a null value is written as the string "null" and
                        // nested maps or arrays as their text form.
                        for (Map.Entry<String, Object> entry : arg.toHashMap().entrySet()) {
                            Object value = entry.getValue();
                            if (value instanceof Number) {
                                writer.name(entry.getKey()).value((Number) entry.getValue());
                            } else if (value instanceof Integer) {
                                writer.name(entry.getKey()).value((Integer) entry.getValue());
                            } else {
                                writer.name(entry.getKey()).value(String.valueOf(entry.getValue()));
                            }
                        }
                        writer.endObject();
                    }
                    writer.endArray();
                }
                writer.endObject();
            }
            // Closing the writer flushes the finished JSON into the StringWriter.
            writer.endArray()
                    .endObject()
                    .close();
        } catch (Throwable t) {
            // Any failure returns null rather than partial JSON, so callers must handle a null
            // result.
            t.printStackTrace();
            return null;
        }
        return str.toString();
    }
}
