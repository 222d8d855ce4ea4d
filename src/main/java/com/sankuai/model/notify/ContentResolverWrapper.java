/*
 * Adapts an Android ContentResolver to the DataNotifier interface by forwarding notify, register
 * and unregister calls straight to the resolver given at construction. The class is abstract, so
 * only a subclass can be created.
 */
package com.sankuai.model.notify;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

public abstract class ContentResolverWrapper implements DataNotifier {

    private final ContentResolver resolver;


    public ContentResolverWrapper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void notifyObserver(Uri uri, ContentObserver observer) {
        // The observer passed here marks who made the change, and ContentResolver only notifies
        // that observer if it opts in to self-change notifications.
        resolver.notifyChange(uri, observer);
    }

    @Override
    public void registerObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        resolver.registerContentObserver(uri, notifyForDescendants, observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

}
