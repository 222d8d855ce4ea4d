/*
 * Every request getter reads the first request, so a joining request with other size or type
 * settings gets the result of the first one's load. state and canceled are volatile because tasks
 * read them outside the session's lock.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * All requests of one key, loaded once. The first request decides how the image is loaded; every
 * entry gets the result. Callers hold the session's lock while they touch its entries.
 */
class BaseSession<R extends BaseImageRequest> {
    R request;
    /**
     * A LinkedList with no locking of its own; ImageLoader and the tasks change it only inside
     * synchronized(session).
     */
    private final List<SessionEntry<R>> entries = new LinkedList<>();
    private volatile SessionState state = SessionState.IDLE;
    /**
     * Set once when the last entry is cancelled and never cleared; loadImage then starts a new
     * session for the key instead of joining this one.
     */
    private volatile boolean canceled;

    void setRequest(R request) {
        this.request = request;
    }

    String getKey() {
        return request.getKey();
    }

    void addEntry(SessionEntry<R> entry) {
        entries.add(entry);
    }

    boolean hasEntries() {
        return !entries.isEmpty();
    }

    Iterator<SessionEntry<R>> entryIterator() {
        return entries.iterator();
    }

    /**
     * Removes the entry the iterator last returned; call it only while iterating entryIterator
     * under the lock.
     */
    void removeEntry(Iterator<SessionEntry<R>> iterator) {
        iterator.remove();
    }

    SessionState getState() {
        return state;
    }

    void setState(SessionState state) {
        this.state = state;
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }

    ImageUri getImageUri() {
        return request.getImageUri();
    }

    String getPath() {
        return request.getImageUri().getPath();
    }

    int getRequestedType() {
        return request.getRequestedType();
    }

    long getMaxWidth() {
        return request.getMaxWidth();
    }

    long getMaxHeight() {
        return request.getMaxHeight();
    }

    boolean hasAlpha() {
        return request.hasAlpha();
    }

    boolean isHighQuality() {
        return request.isHighQuality();
    }

    String getSandboxId() {
        return request.getSandboxId();
    }
}
