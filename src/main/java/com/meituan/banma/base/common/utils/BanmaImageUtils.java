/*
 * Decodes, orients, crops, scales, compresses and caches image files on local paths, using
 * Android's BitmapFactory, EXIF orientation tags and Matrix transforms. Most decoders first read
 * only the stored size, then pick an inSampleSize so the decoded bitmap stays near a target size.
 * readExifInfo turns the EXIF orientation into a rotation plus a mirror flag, which
 * transformBitmap, decodeSampledBitmap and cropImageToFile apply. The static initializer fixes the
 * cache directory and the screen's shorter and longer sides once; the cropping and caching code
 * sizes its output from those two values. Results go to disk through saveBitmapToFile or through
 * compressBitmapToFile's descending JPEG quality search.
 */
package com.meituan.banma.base.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings({"unused","WeakerAccess"})
public class BanmaImageUtils {

    public static final String TAG = "BanmaImageUtils";

    // Root directory for getOrCreateCachedFile: the external cache directory, or the internal
    // cache directory when the external one cannot be read.
    private static final String cacheDir;
    // The screen's shorter and longer pixel sides, with 1080 and 1920 used when the metrics are
    // not positive; cropping and caching allow output up to 1.5 times these.
    private static final int minDisplayDimension;
    private static final int maxDisplayDimension;

    // Orientation read from EXIF: a clockwise rotation of 0, 90, 180 or 270 degrees and whether
    // the image must also be mirrored left to right.
    public static class ExifInfo {
        int rotationDegrees;
        boolean flipHorizontal;

        ExifInfo(int rotation, boolean flip) {
            rotationDegrees = rotation;
            flipHorizontal = flip;
        }
    }

    // Works from the stored size in options, so bounds must already have been decoded into it; the
    // requested size is compared with the image as it looks after rotation.
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int rotationDegrees) {
        final int height;
        final int width;

        // adjust for rotation
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // For 90 or 270 degrees the stored width becomes the displayed height, so the sides
            // are swapped before comparing with reqWidth and reqHeight.
            height = options.outWidth;
            width = options.outHeight;
        } else {
            height = options.outHeight;
            width = options.outWidth;
        }

        int inSampleSize = 1;

        // An image that already fits in both directions keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height;
            final int halfWidth = width;

            // Use the smaller of the two dimension ratios so that neither side drops below the requested size.
            final int heightRatio = (int) ((float)halfHeight / (float)reqHeight);
            final int widthRatio = (int) ((float)halfWidth / (float)reqWidth);

            // Example: a stored 4000x3000 image with rotation 90 is treated as 3000 wide and 4000
            // high; with a request of 1080x1920, 4000/1920 gives 2 and 3000/1080 gives 2, so the
            // factor is 2.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        // The smaller ratio is 0 when one side is below the request, for example 500/1080, so the
        // result is clamped to at least 1.
        return Math.max(1, inSampleSize);
    }


    // Decodes the whole file at full size in RGB_565 with no EXIF correction; the result is null
    // when BitmapFactory cannot decode the path.
    public static Bitmap decodeBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //noinspection deprecation
        options.inPurgeable = true;
        //noinspection deprecation
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    // Decodes only the header, so no pixel memory is allocated; the rectangle holds the stored
    // size without any EXIF rotation.
    public static Rect getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    // Reads EXIF first so the sample factor can be judged against the rotated size; the two
    // decodes use the same Options, the first filling only outWidth and outHeight.
    @Nullable
    static public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BanmaImageUtils.ExifInfo exifInfo = readExifInfo(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, exifInfo.rotationDegrees);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // An unrotated image is returned as decoded, without a second bitmap copy.
        if (exifInfo.rotationDegrees == 0) {
            return bitmap;
        }
        // Rotates by the EXIF angle into a new filtered bitmap; for 90 or 270 the width and height
        // of the result are swapped.
        final Matrix matrix = new Matrix();
        matrix.preRotate(exifInfo.rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Any IOException while opening the EXIF data is only logged, and the image is then treated as
    // rotation 0 with no mirror; orientation values not listed in the switch have the same result.
    public static ExifInfo readExifInfo(String path) {
        int rotation = 0;
        boolean flip = false;
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Each mirrored orientation is expressed as a mirror followed by a rotation, for
            // example TRANSPOSE as mirror plus 270 degrees, which is the order transformBitmap
            // applies them.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 270;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            LogUtils.logWarnArgs(TAG, String.format("Can't read EXIF tags from file [%s]", path));
        }
        return new ExifInfo(rotation, flip);
    }

    // A null input gives null, and an input needing no change is returned as is; otherwise the
    // caller receives a new bitmap and must not use the input again.
    public static Bitmap transformBitmap(Bitmap imageBitmap, int rotation, boolean flip) {
        if (imageBitmap == null) {
            return null;
        }

        if (rotation == 0 && !flip) {
            return imageBitmap;
        }

        Matrix m = new Matrix();
        // postScale then postRotate means the image is mirrored first and rotated afterwards,
        // matching how readExifInfo encodes the mirrored cases.
        if (flip) {
            m.postScale(-1, 1);
        }
        if (rotation != 0) {
            m.postRotate(rotation);
        }

        Bitmap newBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), m, true);
        // The input is recycled only when createBitmap produced a different instance, since
        // recycling a returned instance would leave the caller an unusable bitmap.
        if (newBitmap != imageBitmap) {
            imageBitmap.recycle();
        }
        return newBitmap;
    }

    // Rewrites the file in place with its pixels physically turned upright; files whose EXIF needs
    // no change, and empty paths, are left untouched.
    public static void fixImageOrientation(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        BanmaImageUtils.ExifInfo exifInfo = readExifInfo(imagePath);
        if (exifInfo.rotationDegrees == 0 && !exifInfo.flipHorizontal) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            bitmap = transformBitmap(bitmap, exifInfo.rotationDegrees, exifInfo.flipHorizontal);
            // A path ending in .png is written back as PNG and any other as JPEG at quality 100.
            // If decoding failed, the null bitmap makes saveBitmapToFile log and return null
            // rather than throw.
            saveBitmapToFile(bitmap, imagePath, !imagePath.endsWith(".png"), 100);
        } catch (Exception e) {
            LogUtils.logWarnArgs(TAG, e.getMessage());
        }
    }

    // Creates missing parent directories and the file, then writes the compressed bitmap. Every
    // exception, including a path with no parent or a null bitmap, is logged and turns into a null
    // return.
    public static File saveBitmapToFile(Bitmap bitmap, String outFileName, boolean toJpeg, int quality) {
        File outFile;
        FileOutputStream fos = null;
        try {
            outFile = new File(outFileName);
            if (!outFile.getParentFile().exists()){
                outFile.getParentFile().mkdirs();
            }
            if (!outFile.exists()){
                outFile.createNewFile();
            }
            fos = new FileOutputStream(outFile);
            bitmap.compress(toJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, fos);
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            // The finally block still closes the stream when this early return is taken.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return outFile;
    }

    // Writes on AsyncTask's shared pool and reports back through a Handler; the callback may be
    // null and then no result is reported.
    public static void saveBitmapAsync(final Bitmap bitmap, final long maxSizeInKb, final File file, final ICallback callback) {
        // Created on the calling thread, so the callbacks run on that thread's Looper; the caller
        // must be on a thread that has one.
        final Handler handler = new Handler();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing file is removed first and a missing one is created; failing
                    // either step reports failure without compressing.
                    if (file.exists()) {
                        if (!file.delete()) {
                            notifyFailure(handler, callback);
                            return;
                        }
                    } else {
                        if (!file.createNewFile()) {
                            notifyFailure(handler, callback);
                            return;
                        }
                    }

                    // Compression errors arrive as IOException and are reported as failure;
                    // otherwise success is posted.
                    compressBitmapToFile(bitmap, file.getPath(), maxSizeInKb);
                    notifySuccess();
                } catch (IOException e) {
                    LogUtils.logWarnArgs(TAG, e.getMessage());
                    notifyFailure(handler, callback);
                }
            }

            private void notifyFailure(Handler handler, final ICallback callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            private void notifySuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    // Outcome of saveBitmapAsync, delivered on the thread that called it.
    public interface ICallback {
        void onSuccess();
        void onFailure();
    }

    // Maps a crop rectangle given in on-screen coordinates onto the image and writes the cropped
    // part as a JPEG. displayRect is the size the image was shown at; cropRect uses the same
    // coordinate space. If decoding fails nothing is written.
    public static void cropImageToFile(String srcFilePath, String targetFilePath, Rect displayRect, Rect cropRect) {
        {
            // Obtain dimensions of image, adjusting if for auto rotation
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(srcFilePath, option);

            ExifInfo exifInfo = readExifInfo(srcFilePath);

            float initialScaleFactor = 1;
            float initialImageWidth;
            // Doubles the sample factor until the image fits within 1.5 times the screen in the
            // matching orientation, long side against the longer screen side. Example: 4000x3000
            // on a 1080x1920 screen, limits 2880 and 1620: at 1 it is too wide, at 2 it is
            // 2000x1500 and fits, so the factor is 2.
            if (exifInfo.rotationDegrees == 0 || exifInfo.rotationDegrees == 180) {
                // for horizontal image
                while (option.outWidth / initialScaleFactor > maxDisplayDimension * 1.5f || option.outHeight / initialScaleFactor > minDisplayDimension * 1.5f) {
                    initialScaleFactor = initialScaleFactor * 2;
                }
                initialImageWidth = option.outWidth / initialScaleFactor;
            } else {
                // for vertical image
                while (option.outWidth / initialScaleFactor > minDisplayDimension * 1.5f || option.outHeight / initialScaleFactor > maxDisplayDimension * 1.5f) {
                    initialScaleFactor = initialScaleFactor * 2;
                }
                // the stored height becomes the width once rotated
                initialImageWidth = option.outHeight / initialScaleFactor;
            }

            final float ratio2Origin;
            // Converts display coordinates to sampled bitmap coordinates; in the example a 1000 px
            // display width gives 2000/1000 = 2, so a crop of (100,100,500,500) becomes
            // (200,200,1000,1000).
            ratio2Origin = initialImageWidth / displayRect.width();

            Rect resultRect = new Rect(
                    (int) (cropRect.left * ratio2Origin),
                    (int) (cropRect.top * ratio2Origin),
                    (int) (cropRect.right * ratio2Origin),
                    (int) (cropRect.bottom * ratio2Origin));

            //  load and resample image
            option.inJustDecodeBounds = false;
            option.inPurgeable = true;
            option.inInputShareable = true;

            // The loop only doubles from 1, so the factor is always a power of two and the decoded
            // width matches initialImageWidth.
            option.inSampleSize = (int) initialScaleFactor;

            Bitmap initialBitmap = BitmapFactory.decodeFile(srcFilePath, option);
            if (initialBitmap == null) {
                return;
            }
            if (exifInfo.rotationDegrees != 0) {
                final Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(exifInfo.rotationDegrees);
                initialBitmap = Bitmap.createBitmap(initialBitmap, 0, 0, initialBitmap.getWidth(), initialBitmap.getHeight(), matrix, true);
            }

            Bitmap targetBitmap;
            // A crop that reaches past the right or bottom edge is not clipped; the whole rotated
            // bitmap is saved instead.
            if (resultRect.left + resultRect.width() > initialBitmap.getWidth() || resultRect.top + resultRect.height() > initialBitmap.getHeight()) {
                targetBitmap = initialBitmap;
            } else {
                targetBitmap = Bitmap.createBitmap(initialBitmap, resultRect.left, resultRect.top, resultRect.width(), resultRect.height());
            }

            saveBitmapToFile(targetBitmap, targetFilePath, true, 100);
        }
    }

    static {
        // Runs when the class is first loaded, before any method above, so the application from
        // CommonAgent must already be available; only the external cache lookup is guarded.
        String externalCacheDir;
        try {
            externalCacheDir = CommonAgent.getApplication().getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            externalCacheDir = null;
            LogUtils.logThrowable(TAG, e);
        }
        DisplayMetrics displayMetrics = CommonAgent.getApplication().getResources().getDisplayMetrics();
        int tempMaxDisplayDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int tempMinDisplayDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Non-positive display metrics fall back to a 1080x1920 screen, so the sizing arithmetic
        // never works with zero.
        if (tempMinDisplayDimension <= 0) {
            tempMinDisplayDimension = 1080;
        }
        if (tempMaxDisplayDimension <= 0) {
            tempMaxDisplayDimension = 1920;
        }
        minDisplayDimension = tempMinDisplayDimension;
        maxDisplayDimension = tempMaxDisplayDimension;
        // An empty or null external path selects the internal cache directory.
        cacheDir = TextUtils.isEmpty(externalCacheDir)
                ? CommonAgent.getApplication().getCacheDir().getAbsolutePath()
                : externalCacheDir;
    }

    // Uses 1.5 times the shorter screen side as the longest allowed side, for example 1620 px on a
    // 1080 px wide screen.
    public static File getCachedImageFileDefaultSize(String url, int quality, boolean toPng, boolean forceRefresh) {
        return getOrCreateCachedFile(url, quality, toPng, forceRefresh, (int) (minDisplayDimension * 1.5f));
    }

    // Despite its name, url is decoded as a local file path. The cached copy is downsampled so its
    // longest side is near reqSize, turned upright from EXIF, and compressed as PNG or JPEG; null
    // is returned for an empty path, a failed decode or an IO error.
    public static File getOrCreateCachedFile(String url, int quality, boolean toPng, boolean forceRefresh, int reqSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name comes only from url, and the extension only from toPng.
        String cachedName = new Md5FileNameGenerator().generate(url);
        String cachedPath = String.format("%1$s/%2$s%3$s", cacheDir, cachedName, toPng?".png":".jpg");
        File cachedFile = new File(cachedPath);
        // Because quality and reqSize are not part of the name, an existing file is returned as is
        // whatever they are, unless forceRefresh is set.
        if (!forceRefresh && cachedFile.exists()) {
            return cachedFile;
        }
        FileOutputStream fos = null;

        ExifInfo exifInfo = readExifInfo(url);
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(url, options);
            int scaleFactor = 1;
            // Determine how much to scale down the image
            {
                int photoWidth = options.outWidth;
                int photoHeight = options.outHeight;
                float displayDimension = reqSize;
                float maxDimension = Math.max(photoHeight, photoWidth);
                // Example: a 4000x3000 photo with reqSize 1620 gives 4000/1620 = 2.47, rounded up
                // to a sample factor of 3; photos already within reqSize keep 1.
                float ratio = maxDimension / displayDimension;

                if (ratio > 1) {
                    scaleFactor = (int) Math.ceil(ratio);
                }
            }

            // Decode the image file with the computed sample size
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;

            Bitmap bitmap = BitmapFactory.decodeFile(url, options);
            // Applies both rotation and mirror, and recycles the decoded bitmap when a new one is
            // produced; a failed decode stays null and is caught by the next check.
            bitmap = transformBitmap(bitmap, exifInfo.rotationDegrees, exifInfo.flipHorizontal);
            if (bitmap == null) {
                return null;
            }

            if (!cachedFile.getParentFile().exists()){
                cachedFile.getParentFile().mkdirs();
            }
            if (!cachedFile.exists()){
                cachedFile.createNewFile();
            }

            fos = new FileOutputStream(cachedFile);
            Bitmap.CompressFormat format = toPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // quality is passed through; for PNG the Android encoder does not use it.
            bitmap.compress(format, quality, fos);
        } catch (FileNotFoundException e) {
            LogUtils.logError(TAG, e);
            return null;
        } catch (IOException e) {
            LogUtils.logError(TAG, e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedFile;
    }

    // The two factors are target pixel sizes, not multipliers: each is divided by the current
    // side. Example: a 200x100 bitmap with 100 and 50 gives a scale of 0.5 and a 100x50 result.
    // Any exception, including a null bitmap, returns null.
    public static Bitmap scaleBitmap(Bitmap bitmap, double scaleFactorX, double scaleFactorY) {
        try {
            float width = (float) bitmap.getWidth();
            float height = (float) bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(((float) scaleFactorX) / width, ((float) scaleFactorY) / height);
            return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    // Decodes the source at full size in RGB_565 and writes it at or under maxSizeInKb; a failed
    // decode or compression leaves the source in place.
    public static void compressFile(String inPath, String outPath, int maxSizeInKb, boolean deleteSrc) {
        {
            try {
                Bitmap bitmap = decodeBitmapFromPath(inPath);
                if (bitmap == null) {
                    return;
                }
                compressBitmapToFile(bitmap, outPath, maxSizeInKb);
                // Reached only when compressBitmapToFile did not throw, so the source is removed
                // only after the output was written.
                if (deleteSrc) {
                    File file = new File(inPath);
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Writes the bitmap as a JPEG no larger than maxSizeInKb kilobytes, throwing IOException when
    // that cannot be reached or written.
    public static void compressBitmapToFile(Bitmap bitmap, String outPath, long maxSizeInKb) throws IOException {
        if (bitmap == null) {
            return;
        }

        final long delta = 1024;
        // Size limit in bytes; for example 200 KB gives 204800.
        final long targetSize = delta * maxSizeInKb;

        // getByteCount is the in-memory pixel size; when even that is within the limit the JPEG at
        // quality 100 is written directly, without measuring the encoded size.
        if (bitmap.getByteCount() <= targetSize) {
            if (saveBitmapToFile(bitmap, outPath, true, 100) == null) {
                throw new IOException(String.format("can't write file : %s ", outPath));
            }
            return;
        }

        int quality = 100;
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Tries qualities 100, 90 and so on down to 0, eleven attempts, clearing the buffer after
        // each result that is too large so only the accepted encoding remains.
        for (; quality >= 0; quality -= 10) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            if (stream.toByteArray().length > targetSize) {
                stream.reset();
            } else {
                break;
            }
        }

        // When even quality 0 is too large the loop ends with quality -10, which marks failure.
        if (quality < 0) {
            throw new IOException(String.format("can't compress to maxSizeInKb : %s ", maxSizeInKb));
        }

        FileOutputStream fos = null;
        try {
            // Unlike saveBitmapToFile, no parent directories are created here; a missing directory
            // surfaces as an IOException.
            fos = new FileOutputStream(outPath);
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
}
