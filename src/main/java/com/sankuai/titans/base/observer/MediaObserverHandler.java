/*
 * Shares one pair of media-store content observers, one on external and one on internal image
 * content, among any number of registered image-change observers through a lazily built singleton.
 * The first add builds the pair and a dispatcher, each add registers the pair with that observer's
 * resolver, and removing the last observer unregisters and drops them so the next add rebuilds. A
 * change seen by either observer is debounced, moved to the thread pool, stripped of its query and
 * fanned out by the dispatcher.
 */
package com.sankuai.titans.base.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sankuai.titans.base.Titans;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaObserverHandler {

    private static final String TAG = "MediaObserverHandler";

    private ContentObserver externalObserver = null;
    private ContentObserver internalObserver = null;
    /**
     * Guarded by this instance's monitor: addObserver and removeObserver are synchronized, and the
     * dispatcher copies the list under the same lock.
     */
    private final ArrayList<IMediaContentObserver> observers = new ArrayList<>();
    private IMediaContentObserver dispatcher = null;

    private MediaObserverHandler() {

    }

    private void initObservers() {
        // A non-null dispatcher means the observer pair already exists, so later adds reuse it.
        if (dispatcher != null) {
            return;
        }
        dispatcher = new IMediaContentObserver() {

            @Override
            public void onContentChanged(Uri uri) {
                ArrayList<IMediaContentObserver> snapshot;
                // Copying under the lock lets callbacks run without it, so an observer can
                // unregister itself from inside onContentChanged.
                synchronized (MediaObserverHandler.this) {
                    snapshot = new ArrayList<>(observers);
                }
                Iterator<IMediaContentObserver> iterator = snapshot.iterator();
                // The try wraps the whole loop, so an exception from one observer ends delivery
                // for this change and is logged.
                try {
                    while (iterator.hasNext()) {
                        iterator.next().onContentChanged(uri);
                    }
                } catch (Exception e) {
                    Titans.getServiceManager().getLogger().logError(TAG, "checkInit", e);
                }
            }

            @Override
            public ContentResolver getResolver() {
                // The dispatcher only serves as the content observers' callback and is never put
                // in the list, so no resolver is needed.
                return null;
            }

        };
        // A null handler makes ContentObserver call onChange directly on the thread delivering the
        // notification.
        externalObserver = new MediaContentObserver(null, dispatcher);
        internalObserver = new MediaContentObserver(null, dispatcher);
    }

    private void resetObservers() {
        externalObserver = null;
        internalObserver = null;
        dispatcher = null;
    }

    private synchronized void addObserver(IMediaContentObserver observer) {
        // Duplicates are ignored, so an observer added twice is held once and one unregister
        // removes it.
        if (observer == null || observers.contains(observer)) {
            return;
        }
        initObservers();
        if (externalObserver != null) {
            // From Android Q the registration also covers descendant URIs, so changes reported on
            // a single image row arrive too.
            observer.getResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, externalObserver
            );
        }
        if (internalObserver != null) {
            observer.getResolver().registerContentObserver(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, internalObserver
            );
        }
        observers.add(observer);
    }

    private synchronized void removeObserver(IMediaContentObserver observer) {
        if (observer == null) {
            return;
        }
        Iterator<IMediaContentObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IMediaContentObserver item = iterator.next();
            if (item == observer) {
                iterator.remove();
            }
        }
        if (observers.isEmpty()) {
            if (externalObserver != null) {
                // Unregistration goes through the resolver of the observer just removed, the last
                // one that was in the list.
                observer.getResolver().unregisterContentObserver(externalObserver);
            }
            if (internalObserver != null) {
                observer.getResolver().unregisterContentObserver(internalObserver);
            }
            // Clearing the fields lets the next addObserver build a fresh pair through
            // initObservers.
            resetObservers();
        }

    }

    public static void registerObserver(IMediaContentObserver observer) {
        Holder.instance.addObserver(observer);
    }

    public static void unregisterObserver(IMediaContentObserver observer) {
        Holder.instance.removeObserver(observer);
    }

    static class Holder {
        /**
         * Created when Holder is first touched, which is the first register or unregister call.
         */
        static MediaObserverHandler instance = new MediaObserverHandler();
    }


    interface IMediaContentObserver {
        void onContentChanged(Uri uri);

        ContentResolver getResolver();
    }

    static class MediaContentObserver extends ContentObserver {

        /**
         * Debounce state is per instance, so the external and internal observers each keep their
         * own.
         */
        private String lastPath;
        private long lastChangeTime;
        private final IMediaContentObserver callback;

        public MediaContentObserver(Handler handler, IMediaContentObserver callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            try {
                if (uri == null || TextUtils.isEmpty(uri.getPath())) {
                    return;
                }
                // Drops a repeat of the same path within 2000 ms of the last accepted one:
                // accepted at 10000 ms, the same path at 11500 is dropped and at 12100 passes,
                // since lastChangeTime moves only on accepted events.
                if (TextUtils.equals(lastPath, uri.getPath()) && System.currentTimeMillis() - lastChangeTime < 2000) {
                    return;
                }
                lastPath = uri.getPath();
                lastChangeTime = System.currentTimeMillis();
                Titans.getServiceManager().getThreadPoolService().executeOnThreadPool("MediaContentObserver#onChange", new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // Only paths under the external or internal image content URI are
                        // forwarded; any other change is dropped here.
                        if (uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())
                                || uri.getPath().startsWith(MediaStore.Images.Media.INTERNAL_CONTENT_URI.getPath())) {
                            Uri fixedUri = uri;
                            String uriStr = uri.toString();
                            int index = uriStr.indexOf("?");
                            if (index > 0) {
                                uriStr = uriStr.substring(0, index);
                                fixedUri =  Uri.parse(uriStr);
                            }
                            callback.onContentChanged(fixedUri);
                        }
                    }
                });
            } catch (Exception e) {
                Titans.getServiceManager().getLogger().logError(TAG, "onChange", e);
            }
        }
    }
}
