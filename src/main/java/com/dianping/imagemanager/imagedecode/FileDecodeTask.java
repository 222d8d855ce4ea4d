/*
 * Decode source backed by a file path. Bounds and bitmap come straight from
 * BitmapFactory.decodeFile. Type detection uses the path together with an optional extension hint,
 * and orientation comes from the file's EXIF data.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;

public class FileDecodeTask extends DecodeTask {
    public String extension;
    public String path;
    public final File file;

    public FileDecodeTask(String filePath) {
        // Passes an empty extension when none is known.
        this(filePath, "");
    }

    public FileDecodeTask(String filePath, String extension) {
        this.path = filePath;
        // file is null only when the path is null, and isValid already rejects that case as an
        // empty source.
        this.file = filePath != null ? new File(path) : null;
        this.sourceType = DecodeTask.TYPE_FILE;
        this.extension = extension;
    }

    @Override
    public byte[] readBytes(boolean fullBytes) {
        // fullBytes is ignored, so the whole file is always read.
        return FileUtils.readFileBytes(file);
    }

    @Override
    public BitmapFactory.Options readBounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(path)) {
            errorCode = ERROR_EMPTY_SOURCE;
            return false;
        }
        // A path that exists but names a directory is also reported as not found.
        if (file == null || !(file.exists() && file.isFile())) {
            errorCode = ERROR_FILE_NOT_FOUND;
            return false;
        }
        return true;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options outOpts) {
        return BitmapFactory.decodeFile(path, outOpts);
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        return ImageTypeHelper.getTypeFromFile(path, extension);
    }

    @Override
    protected int getExifOrientation() {
        return DecodeTask.readOrientation(path);
    }
}
