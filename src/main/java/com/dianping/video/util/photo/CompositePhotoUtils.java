/*
 * Builds a finished photo in three optional stages, in a fixed order: crop and rotate, then a
 * lookup-table color filter, then stickers drawn on top. compositePhoto chains cropBitmap,
 * applyFilter and addStickers, and each stage receives the previous stage's bitmap. So stickers
 * are placed by ratios of the already cropped size. Each stage hands back its input unchanged when
 * its parameters are missing or invalid, so a failing stage does not stop the chain. drawStickers
 * can also draw on a fresh blank canvas when it has no base bitmap.
 */
package com.dianping.video.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.video.videofilter.gpuimage.GPUImage;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;

import java.util.List;

public class CompositePhotoUtils {
    /**
     * Falls back to the unfiltered bitmap when any input is missing, the intensity is zero, the
     * GPU render runs out of memory, or it returns null.
     */
    public static Bitmap applyFilter(Bitmap origin, Context context, CompositeFilterModel compositeFilterModel) {
        Bitmap tmpBitmap;
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "addFilter() called with: " + "origin = [" + origin + "], context = [" + context +
                "], compositeFilterModel = [" + compositeFilterModel);
        if (origin == null || context == null || compositeFilterModel == null
                || compositeFilterModel.filterBitmap == null || compositeFilterModel.intensity == 0f) {
            return origin;
        }
        GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
        gpuImageLookupFilter.setBitmap(compositeFilterModel.filterBitmap);
        gpuImageLookupFilter.setIntensity(compositeFilterModel.intensity);
        final GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(origin);
        gpuImage.setFilter(gpuImageLookupFilter);
        try {
            tmpBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (OutOfMemoryError e) {
            NovaCodeLog.logError(CompositePhotoUtils.class, "photo apply filter happen oom");
            return origin;
        }
        if (tmpBitmap == null) {
            NovaCodeLog.logError(CompositePhotoUtils.class, "photo apply filter error");
        } else {
            origin = tmpBitmap;
        }
        return origin;
    }

    /**
     * origin must be non-null, since its size is read directly; stickers are placed with no
     * rotation and no upscaling.
     */
    public static Bitmap addStickers(Bitmap origin, List<CompositeStickerModel> stickerInfoList) {
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "addSticker() called with: " + "origin = [" + origin + "], stickerInfoList = [" + stickerInfoList + "]");
        return drawStickers(stickerInfoList, origin, origin.getWidth(), origin.getHeight(), 0, false);
    }

    /**
     * With a null origin a blank ARGB_8888 canvas of the given size is created; otherwise stickers
     * go onto a mutable copy, so origin is not drawn on.
     */
    public static Bitmap drawStickers(List<CompositeStickerModel> stickerInfoList, Bitmap origin, int width, int height, int rotation, boolean isCropped) {
        int temp;
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "addSticker() called with: " + "stickerInfoList = [" + stickerInfoList + "], origin = [" + origin
                + "], width = [" + width + "], height = [" + height + "], rotation = [" + rotation + "], isCropped = [" + isCropped + "]");
        if (stickerInfoList == null || stickerInfoList.isEmpty()) {
            return origin;
        }
        // At 90 or 270 degrees the canvas is portrait versus landscape of the given size, so width
        // and height swap.
        if (rotation == 90 || rotation == 270) {
            temp = height;
            height = width;
            width = temp;
        }
        // A blank, uncropped canvas narrower than 1080 is scaled up to 1080 wide with its aspect
        // ratio kept, e.g. 720x1280 becomes 1080 x (1280*1080/720) = 1080x1920.
        if (width < 1080 && origin == null && !isCropped) {
            temp = width;
            width = 1080;
            height = (height * 1080) / temp;
        }
        final Bitmap target = origin == null ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : origin.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas compositeCanvas = new Canvas(target);
        final Matrix combineMatrix = new Matrix();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "stickerInfoList size is " + stickerInfoList.size());
        for (int i = 0; i < stickerInfoList.size(); i++) {
            CompositeStickerModel compositeStickerModel = stickerInfoList.get(i);
            if (compositeStickerModel != null) {
                Bitmap stickerBitmap = compositeStickerModel.stickerBitmap;
                if (null == stickerBitmap) {
                    NovaCodeLog.logInfo(CompositePhotoUtils.class, "stickerToBitmap stickerBitmap is null");
                } else {
                    combineMatrix.reset();
                    // Sticker width is a fraction of canvas width and its height follows the
                    // bitmap's own aspect, e.g. ratio 0.25 on 1080 gives 270 px, and a 540x360
                    // sticker becomes 270x180.
                    float stickerWidth = (float) (compositeStickerModel.stickerSizeRatioWidth * ((double) width));
                    float stickerHeight = (((float) stickerBitmap.getHeight()) * stickerWidth) / ((float) stickerBitmap.getWidth());
                    float left = (float) (compositeStickerModel.stickerLeftMargin * ((double) width));
                    float top = (float) (compositeStickerModel.stickerTopMargin * ((double) height));
                    // Uniform scale, then rotation about the center of the scaled sticker, then
                    // translation to margins given as fractions of the canvas, e.g. left margin
                    // 0.1 on 1080 gives 108 px.
                    combineMatrix.setScale(stickerWidth / ((float) stickerBitmap.getWidth()), stickerWidth / ((float) stickerBitmap.getWidth()));
                    combineMatrix.postRotate(compositeStickerModel.stickerRotation % 360.0f, stickerWidth / 2.0f, stickerHeight / 2.0f);
                    combineMatrix.postTranslate(left, top);
                    compositeCanvas.drawBitmap(stickerBitmap, combineMatrix, paint);
                }
            }
        }
        return target;
    }

    /**
     * A null model returns the input as is; a crop rectangle past the right or bottom edge is
     * logged and also returns the input.
     */
    public static Bitmap cropBitmap(Bitmap originBitmap, CompositePhotoCropModel photoCropRotateModel) {
        if (originBitmap == null) {
            return null;
        }
        if (photoCropRotateModel == null) {
            return originBitmap;
        }
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "on crop(), originBitmap.getWidth():" + originBitmap.getWidth() + ", originBitmap.getHeight():" + originBitmap.getHeight()
                + ", photoCropRotateModel.x:" + photoCropRotateModel.x + ", photoCropRotateModel.y:" + photoCropRotateModel.y + ", photoCropRotateModel.width:" + photoCropRotateModel.width
                + ", photoCropRotateModel.height:" + photoCropRotateModel.height + ", photoCropRotateModel.degree:" + photoCropRotateModel.degree);
        if (photoCropRotateModel.x + photoCropRotateModel.width > originBitmap.getWidth()) {
            NovaCodeLog.logError(CompositePhotoUtils.class, "x + width must be <= bitmap.width()");
            return originBitmap;
        } else if (photoCropRotateModel.y + photoCropRotateModel.height > originBitmap.getHeight()) {
            NovaCodeLog.logError(CompositePhotoUtils.class, "y + height must be <= bitmap.height()");
            return originBitmap;
        } else {
            Matrix matrix = new Matrix();
            // The rotation is applied to the cropped region in the same createBitmap call, so 90
            // or 270 degrees swaps the output's width and height; true enables filtering during
            // the transform.
            matrix.postRotate(photoCropRotateModel.degree);
            return Bitmap.createBitmap(originBitmap, photoCropRotateModel.x, photoCropRotateModel.y, photoCropRotateModel.width, photoCropRotateModel.height, matrix, true);
        }
    }

    public static Bitmap compositePhoto(Bitmap originBitmap, Context context, CompositePhotoCropModel compositePhotoCropModel,
                                        CompositeFilterModel compositeFilterModel, List<CompositeStickerModel> stickerInfoList) {
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "composite() called with: originBitmap = [" + originBitmap + "], context = [" + context
                + "], compositePhotoCropModel = [" + compositePhotoCropModel + "], compositeFilterModel = [" + compositeFilterModel
                + "], stickerInfoList = [" + stickerInfoList + "]");
        if (originBitmap == null) {
            return null;
        }

        NovaCodeLog.logInfo(CompositePhotoUtils.class, "composite Picture,before crop, originBitmap:" + originBitmap);
        // The crop step always runs first.
        if (compositePhotoCropModel != null) {
            originBitmap = cropBitmap(originBitmap, compositePhotoCropModel);
        }
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "composite Picture,after crop, result:" + originBitmap);

        if (context != null && compositeFilterModel != null) {
            originBitmap = applyFilter(originBitmap, context, compositeFilterModel);
        }
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "composite Picture,after addFilter, result:" + originBitmap);

        // originBitmap is non-null here, because both cropBitmap and applyFilter return a non-null
        // bitmap when given one.
        if (stickerInfoList != null) {
            originBitmap = addStickers(originBitmap, stickerInfoList);
        }
        NovaCodeLog.logInfo(CompositePhotoUtils.class, "composite Picture,after addSticker, result:" + originBitmap);
        return originBitmap;
    }
}
