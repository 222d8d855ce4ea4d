/*
 * Creates an empty JPEG file in a fixed folder under the app's external pictures directory and
 * returns its path for a new photo.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    public static String createNewPhotoPath(Context context) throws IOException {
        File photoDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                , "shuguopaiCamera");
        if (!photoDir.exists()) {
            photoDir.mkdirs(); // create base directory
        }
        String fullPath = photoDir.getPath();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS")
                .format(new Date());
        String photoName = "IMG_" + timeStamp + ".jpg";
        File photoFile = new File(fullPath + File.separator + photoName);
        // Names are IMG_ plus local date, time and milliseconds, so two calls within one
        // millisecond collide; the earlier file is deleted first, and I/O failures surface as
        // IOException.
        if (photoFile.exists()) {
            photoFile.delete();
        }
        photoFile.createNewFile();

        return photoFile.getPath();
    }
}
