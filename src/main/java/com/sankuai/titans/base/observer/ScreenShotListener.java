/*
 * Decides whether a changed image row is a screenshot and, if so, passes its file path as a Uri to
 * onScreenshotTaken. The subclass supplies the ContentResolver; the newest row is read and
 * accepted when its bucket is named screenshots or its path contains a screenshot keyword.
 */
package com.sankuai.titans.base.observer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.sankuai.titans.base.Titans;

public abstract class ScreenShotListener implements MediaObserverHandler.IMediaContentObserver {

    private static final String[] projection = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * Matched as substrings of the lowercased file path, so mixed case such as Screen_Shot still
     * matches.
     */
    private static final String[] screenshotKeywords = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };

    @Override
    public void onContentChanged(Uri uri) {
        // Reached through MediaObserverHandler this runs on a thread-pool thread, which the query
        // and waits below block.
        Uri resultUri = queryScreenshotUri(uri);
        if (resultUri != null) {
            onScreenshotTaken(resultUri);
        }
    }

    private Uri queryScreenshotUri(Uri uri) {
        final ContentResolver resolver = getResolver();
        // Without a resolver nothing can be queried, so no callback fires.
        if (resolver == null) {
            return null;
        }
        // Sorting by DATE_ADDED descending puts the newest image row first, and only that row is read.
        final Cursor cursor = resolver.query(uri, projection, null, null, ImageColumns.DATE_ADDED + " desc");
        if (cursor == null) {
            return null;
        }
        // An empty result closes the cursor here, because the finally below only covers the column
        // reads.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String data;
        String bucketDisplayName;
        try {
            int dataColumn = cursor.getColumnIndex(ImageColumns.DATA);
            int bucketDisplayNameColumn = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
            // A missing column gives index -1 and getString throws; the catch returns null and
            // finally still closes the cursor.
            data = cursor.getString(dataColumn);
            bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
        if (isScreenshotFolder(bucketDisplayName)) {
            // DATA holds a file path, so the returned Uri has no scheme, e.g.
            // /storage/Pictures/Screenshots/a.png.
            return Uri.parse(data);
        }
        // 路径不含截图关键字时，最多等待 500 毫秒后再判断
        int sleep = 0;
        while (!containsScreenshotKeyword(data) && sleep < 500) {
            // sleep counts waited milliseconds, so five 100 ms rounds reach the cap; an interrupt
            // is logged and the loop goes on.
            sleep += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Titans.getServiceManager().getLogger().logError("ScreenShotListener", "getResultUri", e);
            }
        }
        if (containsScreenshotKeyword(data)) {
            return Uri.parse(data);
        }
        return null;
    }

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ScreenShotListener() {
    }

    private static boolean isScreenshotFolder(String bucketDisplayName) {
        // Case-insensitive exact match: Screenshots and SCREENSHOTS pass, Screenshots2 does not.
        return !TextUtils.isEmpty(bucketDisplayName) && TextUtils.equals("screenshots", bucketDisplayName.toLowerCase());
    }

    private static boolean containsScreenshotKeyword(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        String low = data.toLowerCase();
        for (String keyword : screenshotKeywords) {
            if (low.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 截图回调
     *
     * @param uri 返回图片的uri
     */
    public abstract void onScreenshotTaken(Uri uri);
}
