/*
 * Tells whether a media file can be read: it opens the file, hands its descriptor to a
 * MediaExtractor, then sets the same extractor's source again through a content Uri built from the
 * path. Only if both calls succeed does it return true; any Throwable, including a missing file,
 * is printed and yields false. The stream and extractor are released in finally on both outcomes.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import android.media.MediaExtractor;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.IOUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MediaTranscoder {
    private static final String TAG = "MediaTranscoder";

    public static boolean isMediaPlayable(Context context, String srcFilePath) {
        FileInputStream fis = null;
        MediaExtractor extractor = null;
        try {
            fis = new FileInputStream(srcFilePath);
            FileDescriptor fd = fis.getFD();
            extractor = new MediaExtractor();
            extractor.setDataSource(fd);
            // The context is used only here; both data sources must be accepted for the file to
            // count as playable.
            extractor.setDataSource(context, FileUtils.pathToUri(srcFilePath), null);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
            if (extractor != null) {
                extractor.release();
            }
        }

        return false;
    }
}
