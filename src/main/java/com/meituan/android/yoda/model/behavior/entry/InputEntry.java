/*
 * Holds text typed into one element, together with the element id and a relative timestamp.
 * Entries are pooled like the other entry types and ordered by element id through compareTo. They
 * are merged through combine, which appends another entry's text to this one's buffer. toString
 * emits "(text,input,timestamp)", so the element id does not appear in the output.
 */
package com.meituan.android.yoda.model.behavior.entry;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;
import com.meituan.android.yoda.model.behavior.collection.Storage;

/**
 * 输入事件数据实体
 * 支持具有多相同特征的行为快速迭代合并
 */
public class InputEntry implements Comparable<InputEntry>, Storage.Combine<InputEntry>, IFinalizer {

    /**
     * Fixed label written as the middle field of toString.
     */
    private static final String TYPE = "input";

    private static CachePool<InputEntry> pool = new CachePool<>(15);
    private StringBuilder builder = new StringBuilder();

    /**
     * 使用缓冲区实现合并
     */
    private StringBuilder content = new StringBuilder();
    /**
     * Left at -1 by recycle, a value that compareTo treats specially on the other side.
     */
    private int elementId;
    private long timestamp = 0;

    private InputEntry(CharSequence text, int id, long relativeTimeStamp) {
        // orEmpty turns null text into an empty buffer, because the StringBuilder constructor
        // would throw on a null CharSequence.
        this.content = new StringBuilder(orEmpty(text));
        elementId = id;
        timestamp = relativeTimeStamp;
    }

    public static InputEntry obtain(CharSequence text, int id, long relativeTimeStamp) {
        InputEntry entry = pool.acquire();
        if (entry == null) {
            entry = new InputEntry(text, id, relativeTimeStamp);
        } else {
            // Appending acts as a reset-and-set here, because recycle emptied content before the
            // entry went back to the pool.
            entry.content.append(entry.orEmpty(text));
            entry.elementId = id;
            entry.timestamp = relativeTimeStamp;
        }
        return entry;
    }

    @Override
    public int compareTo(@NonNull InputEntry o) {
        // When the other entry's id is -1, this entry sorts first. Otherwise ids compare in
        // ascending order: this=3 and o=7 give -1, while this=7 and o=3 give 1.
        if (-1 == o.elementId) {
            return -1;
        } else {
            if (o.elementId == this.elementId) {
                return 0;
            } else {
                return o.elementId > this.elementId ? -1 : 1;
            }
        }
    }

    @Override
    public void recycle() {
        // Emptying content is what lets obtain append new text to a reused entry.
        content.delete(0, content.length());
        elementId = -1;
        timestamp = 0;

        builder.delete(0, builder.length());

        pool.release(this);
    }

    @Override
    public String toString() {
        builder.delete(0, builder.length());

        return builder.append("(")
                .append(content).append(",")
                .append(TYPE).append(",")
                .append(timestamp)
                .append(")").toString();
    }

    public static void recyclePool() {
        pool.recycle();
    }

    /**
     * Maps null to an empty sequence so both construction and append avoid null text.
     */
    private CharSequence orEmpty(CharSequence text) {
        return text == null ? "" : text;
    }

    @Override
    public void combine(InputEntry data) {
        // Only the text is merged: this entry keeps its own id and timestamp, and data is neither
        // modified nor recycled here.
        content.append(data.content);
    }

}
