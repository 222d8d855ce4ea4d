/*
 * A LinkedList capped at maxSize for insertions through add(int, E); those inserts, contains,
 * remove(Object) and toString are serialized on one lock object. toString renders the elements as
 * a JSON array.
 */
package com.meituan.passport.utils;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitUserList<E> extends LinkedList<E> {
    private int maxSize;
    final Object lock;

    public LimitUserList(int maxSize) {
        this.maxSize = maxSize;
        lock = new Object();
    }

    @Override
    public void add(int idx, E elem) {
        synchronized (lock) {
            // 限制列表大小
            if (size() >= maxSize) {
                this.remove(size() - 1);
            }
            super.add(idx, elem);
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (lock) {
            return super.contains(o);
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (lock) {
            return super.remove(o);
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            Iterator<E> i = iterator();
            if (!i.hasNext()) {
                // An empty list serializes as an empty string rather than [].
                return "";
            }

            JSONArray jsonArray = new JSONArray();
            do {
                E e = i.next();
                if (null == e) {
                    continue;
                }
                try {
                    // Each element's toString must be JSON object text; null elements and ones
                    // that fail to parse are left out unless the debug provider throws.
                    jsonArray.put(new JSONObject(e.toString()));
                } catch (JSONException ex) {
                    DebugUtil.throwIfDebugException(ex);
                }
            } while (i.hasNext());
            return jsonArray.toString();
        }
    }
}
