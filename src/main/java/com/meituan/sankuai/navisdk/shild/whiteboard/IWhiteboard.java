/*
 * Declares a keyed store shared between components, together with a per-key message bus: values
 * are read and written by key, handlers subscribe to a key, and dispatching to a key returns the
 * handlers' results.
 */
package com.meituan.sankuai.navisdk.shild.whiteboard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public interface IWhiteboard {

    @Nullable <T> T get(String data);

    HashMap<String, ArrayList<Whiteboard.MessageHandler>> getHandlers();

    ArrayList<Object> dispatch(String key, Object message);

    Whiteboard register(@NonNull String key, @NonNull Whiteboard.MessageHandler handler);

    Object put(String key, Object value);

    void clear();

    Object remove(String key);

    void unregister(@NonNull String key, @NonNull Whiteboard.MessageHandler handler);

    <T> T dispatchTyped(String key, Object message, Class<T> clazz);

    void setData(HashMap<String, Object> data);

    HashMap<String, Object> getData();
}
