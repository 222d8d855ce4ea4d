/*
 * Turns a camera NV21 frame into an annotated JPEG in the shared Pictures/BarcodeScans folder.
 * saveBarcodeImage drives the steps: convertNV21ToJPEG encodes the frame, BitmapFactory decodes it
 * back to a Bitmap, and rotateBitmap and drawBarcodeBounds may each swap in a new Bitmap while the
 * one it replaces is recycled. generateBarcodeFileName then builds a name from the results, and
 * saveBitmapToFile writes through MediaStore on Android 10 and later or straight to a file below
 * that. Exceptions inside saveBarcodeImage are caught and reported as a failed SaveResult.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用图片保存工具类
 * 支持保存带条形码边界框标注的完整图片
 */
public class PhotoSaveUtils {

    private static final String TAG = "PhotoSaveUtils";
    /**
     * Used both for the NV21-to-JPEG step and for the final compress, so the saved image is
     * JPEG-encoded twice at this quality.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * 保存结果
     */
    public static class SaveResult {
        public final boolean success;
        public final String errorMessage;
        public final String filePath;
        public final Uri uri;

        public SaveResult(boolean success, String errorMessage, String filePath) {
            this.success = success;
            this.errorMessage = errorMessage;
            this.filePath = filePath;
            if (success && filePath != null) {
                // MediaStore 保存时 filePath 已是 content:// 形式的 Uri
                this.uri = filePath.startsWith("content://") ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
            } else {
                this.uri = null;
            }
        }
    }

    /**
     * 保存带条形码边界框标注的完整图片
     * 
     * @param context 上下文
     * @param imageData NV21格式的图片数据
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     * @param rotationDegrees 旋转角度
     * @param barcodeResults 条形码结果列表（包含边界框信息）
     * @return 保存结果
     */
    public static SaveResult saveBarcodeImage(
            Context context,
            byte[] imageData,
            int imageWidth,
            int imageHeight,
            int rotationDegrees,
            List<EBarcodeResult> barcodeResults
    ) {
        // Only context and imageData are checked; width, height and rotation are used as given.
        if (context == null || imageData == null) {
            SaLogger.error(TAG, "保存条形码图像失败：参数无效");
            return new SaveResult(false, "参数无效", null);
        }

        try {
            // 1. 将NV21格式转换为JPEG格式
            byte[] jpegData = convertNV21ToJPEG(imageData, imageWidth, imageHeight);
            if (jpegData == null) {
                return new SaveResult(false, "NV21转JPEG失败", null);
            }

            // 2. 将JPEG数据转换为Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            if (bitmap == null) {
                return new SaveResult(false, "JPEG解码失败", null);
            }

            try {
                // 3. 根据旋转角度旋转图像
                if (rotationDegrees != 0) {
                    Bitmap rotatedBitmap = rotateBitmap(bitmap, rotationDegrees);
                    // rotateBitmap returns null when it made no new Bitmap, and the unrotated one
                    // is then kept; only a distinct new Bitmap causes the old one to be recycled.
                    if (rotatedBitmap != null && rotatedBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                }

                // 4. 在图片上绘制条形码边界框
                if (!CollectionUtils.isEmpty(barcodeResults)) {
                    // Boxes are drawn after rotation, so result coordinates must already be in the
                    // rotated image's pixel space.
                    Bitmap annotatedBitmap = drawBarcodeBounds(bitmap, barcodeResults);
                    // drawBarcodeBounds returns its own input when drawing fails, and recycling
                    // that would destroy the Bitmap still in use, hence the identity check.
                    if (annotatedBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = annotatedBitmap;
                    }
                }

                // 5. 生成文件名
                String fileName = generateBarcodeFileName(barcodeResults);

                // 6. 保存到公共Pictures目录
                return saveBitmapToFile(context, bitmap, fileName, "BarcodeScans");

            } finally {
                // This runs after saveBitmapToFile has finished compressing, so the final Bitmap
                // is freed only once its bytes are written; the intermediate ones were recycled
                // above.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        } catch (Exception e) {
            // Any exception from the steps above, file naming included, becomes a failed
            // SaveResult carrying the exception message.
            SaLogger.errorWithThrowable(TAG, "保存条形码图像失败", e);
            return new SaveResult(false, "保存失败: " + e.getMessage(), null);
        }
    }

    /**
     * 生成条形码文件名
     * 
     * @param barcodeResults 条形码结果列表
     * @return 文件名
     */
    public static String generateBarcodeFileName(List<EBarcodeResult> barcodeResults) {
        // With no results the name is just the prefix and a timestamp, as in
        // barcode_<timestamp>.jpg.
        if (barcodeResults == null || barcodeResults.isEmpty()) {
            return "barcode_" + getCurrentTimestamp() + ".jpg";
        }

        StringBuilder nameBuilder = new StringBuilder("barcode");
        
        if (barcodeResults.size() > 1) {
            nameBuilder.append("_multi_").append(barcodeResults.size());
        }

        // 添加第一个条形码的内容前缀（最多10个字符）
        EBarcodeResult firstBarcode = barcodeResults.get(0);
        if (!TextUtils.isEmpty(firstBarcode.result)) {
            // Non-alphanumeric characters become underscores and the text is cut to 10 characters,
            // so two results whose first reads 9787-1112-1382 give
            // barcode_multi_2_9787_1112__<timestamp>.jpg; a null or empty first result adds no
            // content part.
            String content = firstBarcode.result.replaceAll("[^a-zA-Z0-9]", "_");
            if (content.length() > 10) {
                content = content.substring(0, 10);
            }
            nameBuilder.append("_").append(content);
        }

        nameBuilder.append("_").append(getCurrentTimestamp());
        nameBuilder.append(".jpg");

        return nameBuilder.toString();
    }

    /**
     * 将NV21格式转换为JPEG格式
     * 
     * @param nv21Data NV21格式的图片数据
     * @param width 图片宽度
     * @param height 图片高度
     * @return JPEG格式的字节数组
     */
    private static byte[] convertNV21ToJPEG(byte[] nv21Data, int width, int height) {
        try {
            // The buffer is read as NV21 for width by height, and the full-frame Rect encodes the
            // whole image; a false return or any exception yields null, which the caller reports
            // as a conversion failure.
            YuvImage yuvImage = new YuvImage(nv21Data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // 压缩质量90%
            boolean success = yuvImage.compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, outputStream);
            
            return success ? outputStream.toByteArray() : null;
            
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "NV21转JPEG失败", e);
            return null;
        }
    }

    /**
     * 在图片上绘制条形码边界框
     * 
     * @param originalBitmap 原始图片
     * @param barcodeResults 条形码结果列表
     * @return 绘制了边界框的图片
     */
    private static Bitmap drawBarcodeBounds(
            Bitmap originalBitmap,
            List<EBarcodeResult> barcodeResults
    ) {
        if (originalBitmap == null || barcodeResults == null || barcodeResults.isEmpty()) {
            return originalBitmap;
        }

        try {
            // 创建可编辑的Bitmap副本
            Bitmap annotatedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(annotatedBitmap);

            // 颜色数组，为不同条形码设置不同颜色
            int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

            for (int i = 0; i < barcodeResults.size(); i++) {
                EBarcodeResult barcode = barcodeResults.get(i);
                
                // 创建画笔
                Paint paint = new Paint();
                // Colours cycle by index, so the sixth result reuses red.
                paint.setColor(colors[i % colors.length]);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);

                // 绘制边界框
                RectF boundingBox = new RectF(barcode.left, barcode.top, barcode.right, barcode.bottom);
                canvas.drawRect(boundingBox, paint);

                // 绘制条形码内容文本
                if (barcode.result != null) {
                    Paint textPaint = new Paint();
                    textPaint.setColor(Color.WHITE);
                    // Text size follows the shorter side but never drops below 24 px: a 1080x1920
                    // image gives 1080/30 = 36, while 480x640 gives 16, which is raised to 24.
                    textPaint.setTextSize(Math.max(24, Math.min(originalBitmap.getWidth(), originalBitmap.getHeight()) / 30));
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setAntiAlias(true);

                    // 限制文本长度
                    String displayText = barcode.result;
                    // Text longer than 20 characters becomes its first 17 plus an ellipsis, so the
                    // label stays at 20 characters before the number prefix.
                    if (displayText.length() > 20) {
                        displayText = displayText.substring(0, 17) + "...";
                    }

                    // 添加条形码编号
                    displayText = (i + 1) + ": " + displayText;

                    // 在边界框上方绘制文本
                    float textX = boundingBox.left;
                    // The baseline sits 10 px above the box, and the half-transparent black
                    // backing spans the text height plus 5 px padding, so the white text stays
                    // readable on any image.
                    float textY = boundingBox.top - 10;

                    // 绘制背景
                    Paint bgPaint = new Paint();
                    bgPaint.setColor(Color.BLACK);
                    bgPaint.setAlpha(180);
                    float textWidth = textPaint.measureText(displayText);
                    canvas.drawRect(textX - 5, textY - textPaint.getTextSize() - 5, 
                                  textX + textWidth + 5, textY + 5, bgPaint);

                    // 绘制文本
                    canvas.drawText(displayText, textX, textY, textPaint);
                }
            }

            return annotatedBitmap;

        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "绘制边界框失败", e);
            // On failure the caller keeps the unannotated original.
            return originalBitmap;
        }
    }

    /**
     * 旋转Bitmap
     * 
     * @param bitmap 原始图片
     * @param degrees 旋转角度
     * @return 旋转后的图片，未生成新图片时返回null
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Returns the input for null or zero degrees, but null when a rotation was tried and made
        // no new Bitmap or threw, so callers read null as keeping the original.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }

        try {
            Matrix matrix = new Matrix();
            // Positive degrees turn clockwise on screen; 90 or 270 swaps width and height in the
            // result.
            matrix.postRotate(degrees);
            
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap) {
                return rotatedBitmap;
            }
            
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "旋转Bitmap失败", e);
        }
        return null;
    }

    /**
     * 保存Bitmap到文件
     * 
     * @param context 上下文
     * @param bitmap 要保存的图片
     * @param fileName 文件名
     * @param folderName 文件夹名
     * @return 保存结果
     */
    private static SaveResult saveBitmapToFile(
            Context context,
            Bitmap bitmap,
            String fileName,
            String folderName
    ) {
        try {
            // RELATIVE_PATH in MediaStore exists only from API 29, so older versions write
            // straight into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+使用MediaStore API
                return saveBitmapToMediaStore(context, bitmap, fileName, folderName);
            } else {
                // Android 9及以下使用传统方法
                return saveBitmapToExternalStorage(context, bitmap, fileName, folderName);
            }
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "保存Bitmap失败", e);
            return new SaveResult(false, "保存失败: " + e.getMessage(), null);
        }
    }

    /**
     * 使用MediaStore API保存图片（Android 10+）
     */
    private static SaveResult saveBitmapToMediaStore(
            Context context,
            Bitmap bitmap,
            String fileName,
            String folderName
    ) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);

        // The insert creates the entry before any bytes exist; if opening, compressing or writing
        // fails, it is deleted below so no empty image entry remains.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        
        if (uri != null) {
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream != null) {
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
                    if (success) {
                        // 通知媒体扫描服务
                        MediaScannerConnection.scanFile(context, new String[]{uri.toString()}, null, null);
                        return new SaveResult(true, null, uri.toString());
                    }
                }
            } catch (IOException e) {
                SaLogger.errorWithThrowable(TAG, "写入MediaStore失败", e);
            }
        }
        
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
        return new SaveResult(false, "MediaStore保存失败", null);
    }

    /**
     * 使用传统方法保存图片（Android 9及以下）
     */
    private static SaveResult saveBitmapToExternalStorage(
            Context context,
            Bitmap bitmap,
            String fileName,
            String folderName
    ) {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File targetDir = new File(picturesDir, folderName);
        
        // A failing mkdirs matters only when the folder is still absent, so an existing folder
        // passes.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return new SaveResult(false, "创建目录失败: " + targetDir.getAbsolutePath(), null);
        }

        File file = new File(targetDir, fileName);
        
        // An existing file with the same name is overwritten; the millisecond timestamp in the
        // name makes a clash unlikely.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            if (success) {
                // 通知媒体扫描服务
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, 
                                               new String[]{"image/jpeg"}, null);
                return new SaveResult(true, null, file.getAbsolutePath());
            }
        } catch (IOException e) {
            SaLogger.errorWithThrowable(TAG, "写入文件失败", e);
        }
        
        // Reached when compress returns false or an IOException is caught.
        return new SaveResult(false, "文件保存失败", null);
    }

    /**
     * 获取当前时间戳
     */
    private static String getCurrentTimestamp() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the pattern resolves to milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
        return sdf.format(new Date());
    }
}
