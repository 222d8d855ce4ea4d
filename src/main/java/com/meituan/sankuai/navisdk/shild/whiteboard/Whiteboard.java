/*
 * Implements the whiteboard with two hash maps: one holds values by key, and the other holds an
 * ordered handler list per key. Dispatch first stores the message as the key's value, then calls
 * that key's handlers in registration order and collects their non-null results. The typed variant
 * reduces those results to one value and casts it. Registering, unregistering and clearing are
 * synchronized on the instance; reads, writes and dispatch are not.
 */
package com.meituan.sankuai.navisdk.shild.whiteboard;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.sankuai.andytools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Whiteboard implements IWhiteboard{
    private static final String TAG = "Whiteboard";
    /**
     * Can be replaced through setData, and getData hands out this same map object, so callers read
     * and change the same entries.
     */
    protected HashMap<String,Object> data = new HashMap<>();
    protected HashMap<String,ArrayList<MessageHandler>> handlers;

    public Whiteboard() {
        LogUtils.logDebugAt(TAG, "⚠️Whiteboard() called"+ this, 2);
        handlers = new HashMap<>();
    }

    public interface MessageHandler {
        Object handle(Object message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked, so a stored value of the wrong type only fails where the caller
        // assigns the result. An absent key and a key mapped to null both give null.
        return data.containsKey(key) ? (T)data.get(key) : null;
    }
    @Override
    public ArrayList<Object> dispatch(String key, Object message) {
        ArrayList<Object> list = new ArrayList<>();
        ArrayList<MessageHandler> handlerList = handlers.get(key);
        // The message is stored before any handler runs, so a handler calling get(key) already
        // sees it. Later readers see the last dispatched message even when no handler is
        // registered.
        data.put(key,message);
        if (handlerList != null && !handlerList.isEmpty()) {
            for (MessageHandler messageHandler : handlerList) {
                if(messageHandler == null)
                {
                    continue;
                }
                Object res = messageHandler.handle(message);
                if (res != null) {
                    list.add(res);
                }
            }
        }
        return list;
    }

    @Override
    synchronized public Whiteboard register(@NonNull String key, @NonNull MessageHandler handler) {
        if (handlers == null) handlers = new HashMap<>();
        ArrayList<MessageHandler> handlerList = handlers.get(key);
        if (handlerList == null) {
            handlerList = new ArrayList<>();
            handlers.put(key, handlerList);
        }
        // Duplicates are found with equals, so registering the same handler twice under one key
        // still calls it once per dispatch.
        if(!handlerList.contains(handler)){
            handlerList.add(handler);
        }
        return this;
    }

    @Override
    synchronized public void clear() {
        if(handlers != null){
            // Only subscriptions are dropped; values in the data map stay.
            handlers.clear();
        }
    }

    @Override
     synchronized public void unregister(@NonNull String key, @NonNull MessageHandler handler) {
        if(handlers == null || handlers.isEmpty())
        {
            return;
        }
        ArrayList<MessageHandler> handlerList = handlers.get(key);
        if (handlerList != null && !handlerList.isEmpty()) {
            if(handlerList.contains(handler))
            {
                handlerList.remove(handler);
            }
        }
    }

    @Override
    public <T> T dispatchTyped(String key, Object data, Class<T> clz) {
        Object res = ListUtils.getSingleElement(dispatch(key, data));
        if (res == null)
            return null;
        // A non-null result of another class becomes null and is reported with the key, so from
        // the return value alone it looks like no result.
        T t = TypeUtil.castOrNull(res, clz);
        if (t == null) {
            RaptorHelper.reportError("key_whiteboard_wrong_type", key);
        }
        return t;
    }

    @Override
    public HashMap<String, ArrayList<MessageHandler>> getHandlers() {
        return handlers;
    }


    @Override
    public Object put(String key, Object data) {
        return this.data.put(key,data);
    }

    @Override
    public Object remove(String key) {
        return data.remove(key);
    }
    @Override
    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    @Override
    public HashMap<String,Object> getData() {
        return data;
    }

}
