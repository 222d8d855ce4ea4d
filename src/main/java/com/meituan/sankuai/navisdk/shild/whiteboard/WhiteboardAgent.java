/*
 * Wraps a shared whiteboard inside an agent and forwards every whiteboard call to it. It also
 * remembers which key and handler pairs were registered through this agent. When the agent is
 * destroyed it unregisters exactly those pairs, so handlers added by other users of the same
 * whiteboard stay in place.
 */
package com.meituan.sankuai.navisdk.shild.whiteboard;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class WhiteboardAgent extends BaseAgent implements IWhiteboard {
    @NonNull
    private IWhiteboard delegate;

    /**
     * Keyed by a Pair that compares key and handler by equality, so one handler registered under
     * two keys gives two entries. The value repeats the handler so onDestroy can look it up.
     */
    @NonNull
    private final ConcurrentHashMap<Pair<String, Whiteboard.MessageHandler>, Whiteboard.MessageHandler>
            handlerPairs = new ConcurrentHashMap<>();

    public WhiteboardAgent(AgentManager PM, View agentView, @NonNull IWhiteboard parent) {
        super(PM, agentView);
        // unwrap nested agents so that the delegate is always the real whiteboard
        while (parent != null && parent instanceof WhiteboardAgent) {
            parent = ((WhiteboardAgent) parent).delegate;
        }
        this.delegate = parent;
    }

    @Override
    @NonNull
    synchronized public Whiteboard register(@NonNull String key, @NonNull Whiteboard.MessageHandler handler) {
        handlerPairs.put(new Pair<>(key, handler), handler);
        return delegate.register(key, handler);
    }

    @Override
    synchronized public void clear() {
        // The delegate drops the handlers of every user of the shared whiteboard, but the pairs
        // recorded here are kept. A later onDestroy then unregisters handlers that the delegate no
        // longer holds.
        delegate.clear();
    }

    @Override
    synchronized public void unregister(@NonNull String key, @NonNull Whiteboard.MessageHandler handler) {
        // The two-argument remove deletes the entry only while it still maps to this handler.
        handlerPairs.remove(new Pair<>(key, handler), handler);
        delegate.unregister(key, handler);
    }

    @Override
    synchronized public void onDestroy() {
        // ConcurrentHashMap iterators are weakly consistent, so unregister can remove entries
        // during this loop without throwing.
        for (Pair<String, Whiteboard.MessageHandler> pair : handlerPairs.keySet()) {
            Whiteboard.MessageHandler handler = handlerPairs.get(pair);
            if (handler != null) {
                unregister(pair.first, handler);
            }
        }
    }

    @Override
    public Object get(String key){
        return delegate.get(key);
    }

    @Override
    public HashMap getHandlers() {
        return delegate.getHandlers();
    }

    @Override
    public ArrayList dispatch(String key, Object message) {
        return delegate.dispatch(key, message);
    }

    @Override
    public Object put(String key, Object data) {
        return delegate.put(key, data);
    }

    @Override
    public Object remove(String key) {
        return delegate.remove(key);
    }

    @Override
    @NonNull
    final public IWhiteboard getWhiteboard() {
        return this.delegate;
    }

    @Override
    public <T> T dispatchTyped(String key, Object message, Class<T> clazz) {
        return delegate.dispatchTyped(key, message, clazz);
    }

    @Override
    public void setData(HashMap data) {
        delegate.setData(data);
    }

    @Override
    public HashMap getData() {
        return delegate.getData();
    }
}
