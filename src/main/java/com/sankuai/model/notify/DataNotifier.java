package com.sankuai.model.notify;

import android.database.ContentObserver;
import android.net.Uri;

/**
 * Tells observers of a data uri that its data changed, and keeps their registrations.
 */
public interface DataNotifier {

    void notifyObserver(Uri uri, ContentObserver observer);

    void registerObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer);

    void unregisterContentObserver(ContentObserver observer);
}
