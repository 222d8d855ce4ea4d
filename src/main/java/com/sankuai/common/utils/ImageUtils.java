/*
 * Turns an image Uri into a downsampled, upright Bitmap. getFilePath resolves file and content
 * Uris to a filesystem path through the privacy content resolver, getBitmapOptions reads only the
 * image bounds, calculateInSampleSize turns those bounds and a target size into a power-of-two
 * sample size, and the decode methods read the file at that sample size in RGB_565 and rotate it
 * by the angle from getExifRotation. The deprecated overloads forward with an empty eventId.
 * getMimeType, toRoundCorner and bytesToInt stand apart from that chain.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * 根据uri解析bitmap，并进行了多次尝试不同的采样率加载的处理，防止OOM
     *
     * @param eventId
     * @param context
     * @param uri
     * @param inSampleSize
     * @param maxRetry
     * @return
     */
    public static final Bitmap decodeSampledBitmap(String eventId, Context context,
            Uri uri, int inSampleSize, int maxRetry) {
        // Returns null when the Uri does not resolve to an existing file.
        Bitmap bitmap = null;
        String path = getFilePath(eventId, context, uri);
        if (FileUtils.isFileExist(path) == false) {
            return bitmap;
        }
        int sampleSize = inSampleSize;
        // 先取出图片的options
        BitmapFactory.Options opts = getBitmapOptions(eventId, context,
                uri);

        // getBitmapOptions left inJustDecodeBounds true; without resetting it, decodeStream would
        // only fill in bounds and return no bitmap.
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // 默认的像素点是4个字节，上面修改为2个字节，通过采样率的办法减小内存，这里减小一半
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Each attempt reopens the file, because the previous stream has already been consumed and
        // closed.
        while (true) {
            opts.inSampleSize = sampleSize;

            FileInputStream is = null;
            try {
                is = new FileInputStream(path);
                // 在指定的新采样率下，读取原文件中的图片，如果创建成功，则break，如果失败，尝试下一个采样率；如果达到maxRetry，则放弃
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                // 再次调整bitmap的方向
                int rotation = getExifRotation(path);
                // Rotation copies the pixels through a Matrix with filtering and then recycles the
                // unrotated bitmap; for a 90 or 270 degree tag, width and height swap.
                if (bitmap != null && rotation != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    Bitmap rot = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, true);
                    bitmap.recycle();
                    bitmap = rot;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }

            // maxRetry is compared with the sample size, not with a count of tries: starting at 1
            // with maxRetry 8, attempts run at 1, 2, 4 and 8 and then stop with whatever bitmap
            // the last attempt produced, possibly null.
            if (null != bitmap || sampleSize >= maxRetry) {
                break;
            }
            // 尝试下一个采样率
            sampleSize *= 2;
        }

        return bitmap;
    }

    /**
     * The base method of decoding bitmap
     *
     * @param eventId
     * @param context
     * @param uri
     * @param opts
     * @param sampleSize
     * @return
     */
    private static Bitmap decodeBitmapWithOptions(String eventId, Context context, Uri uri, BitmapFactory.Options opts, int sampleSize) {
        Bitmap bitmap = null;
        String path = getFilePath(eventId, context, uri);
        if (FileUtils.isFileExist(path) == false) {
            return bitmap;
        }

        // The options object comes from getBitmapOptions, so the bounds-only flag must be cleared
        // here before a real decode.
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // 默认的像素点是4个字节，上面修改为2个字节，通过采样率的办法减小内存，这里减小一半
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // 在指定的采样率下，读取原文件中的图片
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            // 再次调整bitmap的方向
            int rotation = getExifRotation(path);
            if (bitmap != null && rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                Bitmap rot = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                bitmap.recycle();
                bitmap = rot;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * 从指定样本率开始加载bitmap，加载失败时增大样本率重试，sampleSize应是2的m次方
     *
     * @param context
     * @param uri
     * @param sampleSize
     * @param maxRetry
     * @return
     */
    @Deprecated
    public static final Bitmap decodeBitmap(Context context, Uri uri,
                                            int sampleSize, int maxRetry) {
        // An empty eventId is passed through to the privacy content resolver.
        return decodeSampledBitmap("", context, uri, sampleSize, maxRetry);
    }

    /**
     * 读取原文件中图片的尺寸信息
     *
     * @param context
     * @param uri
     * @return
     */
    @Deprecated
    public static final BitmapFactory.Options getBitmapOptions(Context context, Uri uri) {
        return getBitmapOptions("", context, uri);
    }

    /**
     * 读取原文件中图片的尺寸信息
     *
     * @param eventId
     * @param context
     * @param uri
     * @return
     */
    public static final BitmapFactory.Options getBitmapOptions(String eventId, Context context, Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth, outHeight and outMimeType
        // and allocates no pixels.
        opts.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            MtContentResolver cr = Privacy.createContentResolver(context, eventId);
            if (cr == null) {
                // With no resolver, or when the stream cannot be opened, the options come back
                // without any decoded bounds, so callers get no image size.
                return opts;
            }
            is = cr.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        return opts;
    }

    /**
     * 加载指定的缩放后的bitmap，内部对宽度和高度中进行了大的进行适应
     *
     * @param context
     * @param uri
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    @Deprecated
    public static final Bitmap decodeScaledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        return decodeScaledBitmap("", context, uri, reqWidth, reqHeight);
    }

    /**
     * 加载指定的缩放后的bitmap，内部对宽度和高度中进行了大的进行适应
     *
     * @param eventId
     * @param context
     * @param uri
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static final Bitmap decodeScaledBitmap(String eventId, Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = getBitmapOptions(eventId, context, uri);

        // For example, bounds of 4000×3000 with a request of 1000×1000 give a sample size of 4.
        int bestSample = calculateInSampleSize(options.outWidth,
                options.outHeight, reqWidth, reqHeight);

        return decodeBitmapWithOptions(eventId, context, uri, options, bestSample);
    }

    /**
     * 计算采样率
     *
     * @param width     图片的原始宽度
     * @param height    图片的原始高度
     * @param reqWidth  控件的希望宽度
     * @param reqHeight 控件的希望高度
     * @return
     */
    public static final int calculateInSampleSize(int width, int height,
                                                  int reqWidth, int reqHeight) {
        // The larger of the two ratios decides the sample size, so neither decoded side stays much
        // above its request.
        double scale = Math.max((double) width / reqWidth, (double) height / reqHeight);
        float i = 1;
        // Doubles from 1 until it reaches or passes the scale: a scale of 3 gives 4, a scale of 4
        // gives 4, and a scale of 1 or less gives 1.
        for (; i < scale; i *= 2) {

        }

        return (int) i;
    }

    /**
     * 图片适配方向
     *
     * @param filePath
     * @return
     */
    public static int getExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String val = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(val)) {
                int orientation = Integer.parseInt(val);
                // Only the three pure-rotation tags change the result; flip, transpose, unknown or
                // missing tags leave rotation at 0.
                switch (orientation) {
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
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * 获取文件的mimetype
     *
     * @param filePath
     * @return
     */
    public static String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        String mimeType = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reading bounds only makes the decoder report the format in outMimeType without
            // loading pixels.
            BitmapFactory.decodeFile(filePath, options);
            mimeType = options.outMimeType;
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "";
            }
        } catch (Throwable t) {
            // 解码失败时返回已得到的结果
        }
        return mimeType;
    }


    /**
     * 获取uri对应的文件文件路径
     *
     * @param context
     * @param uri
     * @return
     */
    @Deprecated
    public static String getFilePath(Context context, Uri uri) {
        return getFilePath("", context, uri);
    }

    /**
     * 获取uri对应的文件文件路径
     *
     * @param eventId
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePath(String eventId, Context context, Uri uri) {
        String path = null;

        String scheme = uri.getScheme();
        // Only the file and content schemes are handled; any other scheme returns null.
        if (scheme.equals("file")) {
            path = uri.getSchemeSpecificPart();
        } else if (scheme.equals("content")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            MtContentResolver cr = Privacy.createContentResolver(context, eventId);
            if (cr == null) {
                return null;
            }
            // The path comes from the MediaStore DATA column of the first row; an empty cursor
            // leaves the path null.
            Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 获取圆角
     *
     * @param bitmap
     * @param radius
     * @param border
     * @return
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius, int border) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP repeats edge pixels, but the rounded rectangle drawn below never extends past the
        // source bounds, so only source pixels are painted.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        // 构造一个与原始图片大小相同的bitmap
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null)
            return null;
        Canvas canvas = new Canvas(output);
        // The rectangle is inset by border on all four sides: a 100×100 source with border 5 draws
        // from (5,5) to (95,95), with corner radius radius on both axes.
        RectF rectF = new RectF(border, border, bitmap.getWidth() - border,
                bitmap.getHeight() - border);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return output;
    }

    /**
     * 将byte[]转换为整数
     *
     * @param b      byte数组
     * @param offset 起始位置
     * @param length 需要转换为int的byte的长度
     * @param score  false:高位在前，true:低位在前
     * @return
     */
    private static int bytesToInt(byte[] b, int offset, int length, boolean score) {
        int iValue = 0;
        int stat = length - 1;
        int size = 1;
        // When score is true, reading starts at the last byte and moves backward, so the bytes are
        // taken with the low-order byte first.
        if (score) { // 低位在前，从末尾向前读取
            offset += stat;
            size = 0 - size;
        }

        // For bytes {0x12, 0x34} at offset 0 with length 2, score false gives 0x1234 and score
        // true gives 0x3412; with more than four bytes, the earliest bytes are shifted out of the
        // int.
        for (; stat >= 0; stat--, offset += size) {
            iValue <<= 8;
            iValue |= b[offset] & 0xFF;
        }

        return iValue;
    }
}
