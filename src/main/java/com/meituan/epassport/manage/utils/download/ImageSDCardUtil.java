package com.meituan.epassport.manage.utils.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

/**
 * External storage checks and gallery refresh for downloaded images.
 */
public class ImageSDCardUtil {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the media scanner to index the file so it shows up in the gallery.
     */
    public static void notifyGallery(Context context, String filePath) {
        if (context == null || filePath == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
    }
}
