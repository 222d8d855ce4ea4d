/*
 * Checks ScreenShotListener through MediaObserverHandler with a fake media store. For any query,
 * that store returns one row holding a set path, the current time and a set folder. The helper
 * registers a listener, signals a change on an image item URI and waits for the listener to see
 * it. It then unregisters the listener and returns the URIs the listener reported as screenshots.
 * An image in the Screenshots folder is reported once as its parsed path, and a camera photo is
 * not reported.
 */
package com.sankuai.titans.base.observer;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenShotListenerTest {

    /** The media store, holding one newest image: its path and folder. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates reads what the helper sets.
         */
        static String path;
        static String bucket;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row has three values, so it fits only a three-column projection, read as path,
            // date and folder in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The date is the query's moment, so the image is always as new as it can be.
            cursor.addRow(new Object[]{path, System.currentTimeMillis(), bucket});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The images the listener reports after a new image lands in the media store. */
    private static List<Uri> shotsAfterNewImage(String path, String bucket) throws InterruptedException {
        // Registered under the "media" authority, the one MediaStore URIs use, so the resolver
        // sends the listener's queries here.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.path = path;
        Media.bucket = bucket;
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final List<Uri> shots = new CopyOnWriteArrayList<Uri>();
        // A one-element array so the anonymous class can set it.
        final boolean[] asked = {false};
        ScreenShotListener listener = new ScreenShotListener() {
            @Override
            public void onContentChanged(Uri uri) {
                // Keeps the listener's own handling, which may report a screenshot, and only then
                // marks the change as seen.
                super.onContentChanged(uri);
                asked[0] = true;
            }

            @Override
            public void onScreenshotTaken(Uri uri) {
                shots.add(uri);
            }

            @Override
            public ContentResolver getResolver() {
                return resolver;
            }
        };
        MediaObserverHandler.registerObserver(listener);
        try {
            resolver.notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "12"), null);
            // Polls for up to 1000 × 10 ms, about 10 seconds, since the change is delivered
            // asynchronously.
            for (int i = 0; i < 1000 && !asked[0]; i++) {
                Thread.sleep(10);
            }
        } finally {
            // In finally, so a failed wait does not leave an observer registered for the next
            // test.
            MediaObserverHandler.unregisterObserver(listener);
        }
        // Without this, an empty list could mean the change never arrived rather than that the
        // image was not reported.
        assertTrue(asked[0]);
        return shots;
    }

    @Test
    public void aNewImageInTheScreenshotsFolderIsReported() throws Exception {
        List<Uri> shots = shotsAfterNewImage("/sdcard/Pictures/Screenshots/IMG_1.png", "Screenshots");

        assertEquals(1, shots.size());
        assertEquals(Uri.parse("/sdcard/Pictures/Screenshots/IMG_1.png"), shots.get(0));
    }

    @Test
    public void anOrdinaryPhotoIsNotReported() throws Exception {
        assertEquals(0, shotsAfterNewImage("/sdcard/DCIM/Camera/IMG_2.jpg", "Camera").size());
    }
}
