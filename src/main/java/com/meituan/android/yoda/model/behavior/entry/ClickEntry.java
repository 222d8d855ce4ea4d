/*
 * Holds one click record, made of coordinates, a tag name and an element id, using the same pooled
 * obtain and recycle scheme as the other entry types. toString produces "(x,y,tag,id)".
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * 点击事件数据实体
 */
public class ClickEntry implements IFinalizer {

    /**
     * Shared by all click entries; obtain takes from it and recycle puts back into it.
     */
    private static CachePool<ClickEntry> pool = new CachePool<>(15);
    private StringBuilder builder = new StringBuilder();

    private float clickX;
    private float clickY;
    private String tagName;
    private int elementId;

    private ClickEntry(float x, float y, String tag, int id) {
        clickX = x;
        clickY = y;
        tagName = tag;
        elementId = id;
    }

    public static ClickEntry obtain(float x, float y, String tag, int id) {
        ClickEntry entry = pool.acquire();
        // No pooled entry was available, so a new instance is created.
        if (entry == null) {
            entry = new ClickEntry(x, y, tag, id);
        } else {
            entry.clickX = x;
            entry.clickY = y;
            entry.tagName = tag;
            entry.elementId = id;
        }
        return entry;
    }

    @Override
    public void recycle() {
        clickX = 0.0f;
        clickY = 0.0f;
        // Clearing tagName drops the string reference while the entry waits in the pool.
        tagName = null;
        elementId = 0;

        builder.delete(0, builder.length());

        pool.release(this);
    }

    @Override
    public String toString() {
        // The builder is reused, so it is emptied before each render.
        builder.delete(0, builder.length());

        // A null tagName is appended by StringBuilder as the text "null", for example
        // "(10.0,20.0,null,0)".
        return builder.append("(")
                .append(clickX).append(",")
                .append(clickY).append(",")
                .append(tagName).append(",")
                .append(elementId)
                .append(")").toString();
    }

    public static void recyclePool() {
        pool.recycle();
    }

}
