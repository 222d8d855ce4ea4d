/*
 * Captures a still photo through either a legacy camera controller or a Camera2 controller, then
 * decodes, rotates, crops, optionally applies a lookup-table filter and writes JPEG files in a
 * background task. takePicture, or one of the deprecated variants, stores the listener and a
 * TakePhotoAction and triggers the capture. The picture callback or the image-available listener
 * then starts a SavePhotoTask with the bytes and the current action. That task reads shared state:
 * the one active crop mode chosen by the setters, the orientation, and isProcessing, which drops
 * new captures until the task ends. The exposure and zoom methods map a 0..1 fraction onto the
 * camera's parameter ranges.
 */
package com.dianping.video.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.monitor.MonitorServiceProxy;
import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.VideoCIUtils;
import com.dianping.video.videofilter.gpuimage.GPUImage;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;
import com.meituan.android.privacy.interfaces.MtCamera;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 拍摄照片封装库
 */
public class CameraManager {
    private static final String TAG = "CapturePictureManager";
    private Context context;

    /**
     * 拍摄流程回调
     */
    private CapturePictureLister listener;
    /**
     * Set in onPreExecute and cleared in onPostExecute or onCancelled; while true, capture
     * requests and incoming picture bytes are ignored.
     */
    private boolean isProcessing;
    /**
     * Latest save task, kept so cancelSavePhoto can cancel it.
     */
    private SavePhotoTask savePhotoTask;
    /**
     * Extra rotation source for the crop-frame and output-rect paths only: 90 gives a 270 degree
     * turn, 180 gives 180, 270 gives 90, and any other value adds none.
     */
    private int orientation;

    /**
     * Handed to a SavePhotoTask when bytes arrive, so the task keeps the action current at that
     * moment.
     */
    private TakePhotoAction takePhotoAction;

    /**
     * Its concrete type selects the capture path, whether the legacy preview is stopped and
     * restarted, and the camera type in the monitor event; it also supplies front/back and the
     * camera id for rotation.
     */
    private ICameraController cameraController;

    /**
     * Used for parameter reads and writes, legacy preview control and the deprecated capture
     * methods; filled from a CameraController or by setCamera.
     */
    private MtCamera camera;

    /**
     * 自由裁剪时的预览尺寸
     */
    private int previewWidth;

    /**
     * Together with previewWidth, the reference size in which the crop frame edges are given.
     */
    private int previewHeight;
    /**
     * Exposure range cache, read on first use; both being zero means not yet read, so a camera
     * whose range really is 0..0 is queried on every call.
     */
    private int minExposure;
    private int maxExposure;
    /**
     * Crop frame edges, in preview pixels.
     */
    private int cropLeft;
    private int cropTop;
    private int cropRight;
    private int cropBottom;
    /**
     * Target width divided by height for the centered ratio crop.
     */
    private float aspectRatio;
    /**
     * Crop rectangle in a coordinate space of outputWidth by outputHeight, scaled to the bitmap in
     * the save task.
     */
    private Rect outputRect;
    private int outputWidth;
    private int outputHeight;

    private final int invalidValue = -1;
    /**
     * Each setter clears the other two flags, so at most one crop mode is active at a time.
     */
    private boolean useAspectRatio = false;
    private boolean useCropFrame = false;
    private boolean useOutputRect = false;
    /**
     * Cached maximum zoom index; zero or below makes setZoom read it again.
     */
    private int maxZoom;

    /**
     * Set when a capture is triggered; onPostExecute reports the elapsed time to the monitor
     * service.
     */
    private long startTime;

    /**
     * Maps percent linearly onto the compensation range and truncates toward zero; without camera
     * parameters nothing changes.
     */
    public void setExposure(float percent) {
        int exposure;
        Camera.Parameters parameters = CameraUtils.getCameraParameters(camera);
        if (parameters == null) {
            return;
        }

        if (minExposure == 0 && maxExposure == 0) {
            minExposure = parameters.getMinExposureCompensation();
            maxExposure = parameters.getMaxExposureCompensation();
        }

        // Example: range -12..12 and percent 0.25 gives -12 + (int)(24 * 0.25) = -6; percent 0.5
        // gives 0.
        exposure = minExposure + (int) ((maxExposure - minExposure) * percent);
        parameters.setExposureCompensation(exposure);
        CameraUtils.setCameraParameters(camera, parameters);
    }

    /**
     * 拍摄回调接口
     */
    public interface CapturePictureLister {

        /**
         * 拍摄保存成功或者失败
         *
         * @param result true处理成功 false处理失败
         */
        public abstract void onResult(boolean result);

        /**
         * 拍摄开始回调,用于展示loading动画
         */
        public abstract void onStart();

        /**
         * 拍摄被取消回调
         */
        public abstract void onCancel();
    }

    /**
     * The context is used to load the LUT, to build GPUImage, and, when it is an Activity, to
     * compute the back camera's display rotation.
     */
    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only a CameraController supplies the legacy camera here; with any other controller, camera
     * keeps whatever setCamera last gave it.
     */
    public void setCameraController(ICameraController controller) {
        this.cameraController = controller;
        if (controller instanceof CameraController) {
            camera = ((CameraController) controller).getCamera();
        }

    }

    public void setCamera(MtCamera camera) {
        this.camera = camera;
    }

    /**
     * Switches off crop frame and output rect. The save task picks the ratio crop while the
     * ratio is in use and aspectRatio is above 0.
     */
    public void setAspectRatio(float aspectRatio) {
        this.useCropFrame = false;
        this.useOutputRect = false;

        // A ratio of zero or below leaves this flag set, but the save task then skips the ratio
        // crop, and since the other modes were cleared, no crop is done.
        this.useAspectRatio = true;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Passing null turns off every crop mode. The rect is copied, so later changes to the caller's
     * object do not affect the crop; a width or height of zero or below is derived from the bitmap
     * later.
     */
    public void setOutputRect(Rect outputRect, int outputWith,int outputHeight) {
        this.useCropFrame = false;
        this.useAspectRatio = false;

        if (outputRect == null) {
            this.useOutputRect = false;
        } else {
            this.useOutputRect = true;
            this.outputRect = new Rect(outputRect);
            this.outputWidth = outputWith;
            this.outputHeight = outputHeight;
        }
    }

    /**
     * 设置截取的边框
     *
     * @param cropTop        大小
     * @param cropBottom     大小
     * @param cropLeft       大小
     * @param cropRight      大小
     * @param previewWidth   预览尺寸的分辨率
     * @param previewHeight
     */
    @Deprecated
    public void setCropFrame(int cropTop, int cropBottom, int cropLeft, int cropRight, int previewWidth, int previewHeight) {
        // Edges are in preview pixels; the save task maps them onto the decoded photo assuming the
        // preview shows a centered region of it.
        this.useCropFrame = true;
        this.useOutputRect = false;
        this.useAspectRatio = false;

        this.cropTop = cropTop;
        this.cropBottom = cropBottom;
        this.cropLeft = cropLeft;
        this.cropRight = cropRight;
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
    }

    /**
     * Example: maxZoom 30 and percent 0.5 gives zoom index 15; the product is truncated.
     */
    public void setZoom(float percent) {
        Camera.Parameters parameters;
        int zoom;

        parameters = CameraUtils.getCameraParameters(camera);

        if (parameters == null) {
            return;
        }

        if (maxZoom <= 0) {
            maxZoom = parameters.getMaxZoom();
        }

        zoom = (int) (percent * maxZoom);
        parameters.setZoom(zoom);
        CameraUtils.setCameraParameters(camera, parameters);
    }

    /**
     * Captures with the current controller; a legacy controller delivers bytes to
     * savePictureCallback, and a Camera2 controller on API 23 or later delivers them to
     * imageAvailableListener.
     */
    public void takePicture(TakePhotoAction action, CapturePictureLister listener) {
        // Listener and action are replaced even while a save runs. That running task then reports
        // to the new listener.
        this.listener = listener;
        this.takePhotoAction = action;
        if (isProcessing) {
            return;
        }

        // On a Camera2 controller below API 23, or a controller of another type, no capture call
        // is made, though startTime is still updated.
        if (cameraController instanceof CameraController) {
            ((CameraController) cameraController).takePicture(savePictureCallback);
        } else if (cameraController instanceof Camera2Controller) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Camera2Controller) cameraController).takePicture(imageAvailableListener, listener);
            }
        }

        startTime = System.currentTimeMillis();
    }

    /**
     * Writes only the original photo to filePath without a filter, capturing straight from camera
     * with no shutter callback and a no-op raw callback; a capture exception is only logged and
     * the listener gets no result.
     */
    @Deprecated
    public void takePictureToFile(String filePath, CapturePictureLister listener) {
        this.listener = listener;
        takePhotoAction = new TakePhotoAction();
        takePhotoAction.filterIntensity = -1;
        takePhotoAction.lutPath = null;
        takePhotoAction.filePath = filePath;
        takePhotoAction.mode = TakePhotoAction.MODE_ORIGINAL;
        if (isProcessing) {
            return;
        }
        try {
            camera.takePictureSimple(null, noOpPictureCallback, savePictureCallback);
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(CameraManager.class, "take picture faile ,info is " + e.getMessage());
        }
    }

    /**
     * Same as takePictureToFile, but first sets the flash mode when the camera supports it.
     */
    @Deprecated
    public void takePictureWithFlash(String flashMode, String filePath, CapturePictureLister listener) {
        this.listener = listener;
        takePhotoAction = new TakePhotoAction();
        takePhotoAction.lutPath = null;
        takePhotoAction.filterIntensity = -1;
        takePhotoAction.filePath = filePath;
        takePhotoAction.mode = TakePhotoAction.MODE_ORIGINAL;

        Camera.Parameters params = CameraUtils.getCameraParameters(camera);
        if (params != null) {
            // When VideoCIUtils.isOd103Model is true and torch is supported, an "on" request is
            // applied as torch; otherwise the requested mode is set only if it is listed as
            // supported.
            if (VideoCIUtils.isOd103Model()) {
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(
                        Camera.Parameters.FLASH_MODE_TORCH) && Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(
                        flashMode)) {
                    params.setFlashMode(flashMode);
                }
            } else {
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)) {
                    params.setFlashMode(flashMode);
                }
            }

            CameraUtils.setCameraParameters(camera, params);
        }
        // The flash parameters above are already applied even when this check skips the capture.
        if (isProcessing) {
            return;
        }
        try {
            camera.takePictureSimple(null, noOpPictureCallback, savePictureCallback);
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(CameraManager.class, "take picture faile ,info is " + e.getMessage());
        }
    }

    /**
     * cancel(true) makes the task end through onCancelled instead of onPostExecute, which clears
     * isProcessing and calls onCancel but does not restart the preview.
     */
    public void cancelSavePhoto() {
        if (savePhotoTask == null) {
            return;
        }
        if (isProcessing) {
            savePhotoTask.cancel(true);
        }
    }


    /**
     * Inverse of setExposure: with range -12..12 and current compensation 0, (0 + 12) / 24 = 0.5;
     * with no parameters it returns 0.5 as a neutral value.
     */
    public float getExposure() {
        Camera.Parameters parameters;
        int exposure;

        parameters = CameraUtils.getCameraParameters(camera);
        if (parameters != null) {

            if (minExposure == 0 && maxExposure == 0) {
                minExposure = parameters.getMinExposureCompensation();
                maxExposure = parameters.getMaxExposureCompensation();
            }

            exposure = parameters.getExposureCompensation() - minExposure;
            return 1.0f * exposure / (maxExposure - minExposure);

        } else {
            return 0.5f;
        }
    }

    /**
     * Returns the current zoom index over the maximum, or 0 when parameters cannot be read.
     */
    public float getZoom() {
        Camera.Parameters parameters;
        int zoom;

        parameters = CameraUtils.getCameraParameters(camera);
        if (parameters != null) {
            zoom = parameters.getZoom();
            return 1.0f * zoom / parameters.getMaxZoom();
        } else {
            return 0.0f;
        }
    }

    /**
     * mode decides which files are written: ORIGINAL writes filePath only; CLIP writes clipPath
     * only, and only when a LUT path and an intensity other than -1 are set, otherwise nothing is
     * written and the result is false; ORIGINAL_AND_CLIP writes filePath and then clipPath under
     * the same filter condition.
     */
    public static class TakePhotoAction {
        // 原图
        public static final int MODE_ORIGINAL = 0;
        // 截图
        public static final int MODE_CLIP = 1;
        // 原图和截图
        public static final int MODE_ORIGINAL_AND_CLIP = 2;

        // 滤镜强度，-1 表示不处理滤镜
        public float filterIntensity = -1.0f;
        public String lutPath;
        public boolean lutFromAsset;
        public String filePath;
        // 裁剪图片
        public String clipPath;
        /**
         * Asks onPostExecute to restart the legacy preview after a successful save; a failed save
         * restarts it regardless.
         */
        public boolean restartPreview = false;

        public int mode;
    }

    /**
     * 存储数据
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Encoded image bytes from the capture callback, decoded with BitmapFactory.
         */
        private byte[] data;

        private TakePhotoAction action;

        public SavePhotoTask(byte[] data, TakePhotoAction action) {
            this.data = data;
            this.action = action;
        }

        /**
         * Decodes at full size; on OutOfMemoryError it doubles inSampleSize to 2 and retries once
         * at half width and height, returning null if both attempts fail or decoding yields
         * nothing.
         */
        private Bitmap decodeBitmap(byte[] data) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                CodeLogProxy.getInstance().logVerbose(CameraManager.class, "happen oom error,change bitmap inSampleSize");
                options.inSampleSize *= 2;
            }

            if (options.inSampleSize != 1) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e) {
                    CodeLogProxy.getInstance().logVerbose(CameraManager.class, "happen OOM error!!!");
                }
            }

            if (bitmap == null) {
                CodeLogProxy.getInstance().logVerbose(CameraManager.class, "decode bitmap fail!!!");
                return null;
            }

            return bitmap;
        }

        /**
         * Runs decode, upright rotation, the active crop, the original write and then the clip or
         * filtered write, returning the outcome of the last write attempted.
         */
        @Override
        protected Boolean doInBackground(Void... args) {
            int compressQuality = 100;
            OutputStream outputStream;
            Bitmap bitmap;

            long currentTime = System.currentTimeMillis();

            if (data == null) {
                CodeLogProxy.getInstance().logVerbose(CameraManager.class, "bitmap data is null");
                return false;
            }

            bitmap = decodeBitmap(data);
            if (bitmap == null) {
                return false;
            }

            //旋转矩阵
            Matrix matrix = new Matrix();
            //如果是前置摄像头，则旋转270度 ；因为预览是正确方向，保存时需要旋转，所以宽高相反
            if (cameraController.isFrontCamera()) {
                // A front camera is turned 270 degrees, or 90 when VideoCIUtils.isRliModel is
                // true, about the center and then mirrored horizontally.
                if (VideoCIUtils.isRliModel()) {
                    matrix.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                } else {
                    matrix.setRotate(270, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                }
                //前置需要再左右翻转下
                matrix.postScale(-1f, 1f);
            } else {
                // A back camera uses the display orientation for its id when the context is an
                // Activity; otherwise it falls back to 90 degrees, or 270 on the "Nexus 5X" model.
                if (!(context instanceof Activity)) {
                    //兜底，默认如此设定
                    if ("Nexus 5X".equals(Build.MODEL)) {
                        matrix.setRotate(270, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                    } else {
                        matrix.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                    }
                } else {
                    int cameraId = cameraController.getCameraId();
                    matrix.setRotate(CameraUtils.getCameraDisplayOrientation((Activity) context, cameraId), (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                }


            }

            try {
                // createBitmap may return the source itself when the matrix changes nothing, so
                // the source is recycled only when a new bitmap came back.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (scaledBitmap == null) {
                    return false;
                }
                if (bitmap != scaledBitmap) {
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            } catch (OutOfMemoryError e) {
                CodeLogProxy.getInstance().logVerbose(CameraManager.class, "happen OOM error!!!");
                return false;
            }
            //裁剪程序逻辑
            if (useAspectRatio && aspectRatio > 0) {
                // Example: a 3000x4000 photo (0.75) with target 1.0 keeps the width and sets the
                // height to 3000, a centered 3000x3000 crop; with target 0.5 the height stays and
                // the width becomes 4000 * 0.5 = 2000.
                float bitmapAspectRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                int desWidth = bitmap.getWidth();
                int desHeight = bitmap.getHeight();
                if (bitmapAspectRatio > aspectRatio) {
                    desWidth = (int) (desHeight * aspectRatio);
                } else {
                    desHeight = (int) (desWidth / aspectRatio);
                }

                bitmap = BitmapUtil.cropCenter(bitmap, desWidth, desHeight);
                if (bitmap == null) {
                    return false;
                }
            } else if (useCropFrame || useOutputRect) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int startX = 0;
                int startY = 0;
                int desWidth = 0;
                int desHeight = 0;

                // The preview is treated as a centered region of the photo with the preview's
                // aspect ratio. Example: photo 3000x4000, preview 1080x1920 (0.5625): accessWidth
                // = 2250, offsetX = 375; frame left 0, right 1080, top 420, bottom 1500 gives a
                // 2250x2250 crop starting at (375, 875).
                if (useCropFrame) {
                    float offsetX = 0;
                    float offsetY = 0;
                    float accessWidth = bitmapWidth;
                    float accessHeight = bitmapHeight;
                    float bitmapAspectRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                    float previewAspectRatio = 1.0f * previewWidth / previewHeight;

                    //preview和实际保存的图片尺寸可能不一样，需要根据比例转换
                    if (bitmapAspectRatio > previewAspectRatio) {
                        //以bitmap.getHeight()为基准，计算截取的尺寸
                        accessWidth = bitmap.getHeight() * previewAspectRatio;
                        offsetX = (bitmapWidth - accessWidth) * 1.0f / 2;

                    } else if (bitmapAspectRatio < previewAspectRatio) {
                        //以bitmap.getWith()为基准，计算截取的尺寸
                        accessHeight = bitmap.getWidth() * 1.0f / previewAspectRatio;
                        offsetY = (bitmapHeight - accessHeight) * 1.0f / 2;
                    }

                    //根据preview预览尺寸，计算出bitmap图片实际的截取尺寸
                    desWidth = Math.round(accessWidth * (cropRight - cropLeft) * 1.0f / previewWidth);
                    desHeight = Math.round(accessHeight * (cropBottom - cropTop) * 1.0f / previewHeight);

                    //根据preview预览尺寸，计算截取的开始x,y
                    startX = Math.round(accessWidth * cropLeft * 1.0f / previewWidth + offsetX);
                    startY = Math.round(accessHeight * cropTop * 1.0f / previewHeight + offsetY);

                } else { // use output rect
                    // Example with integer math: photo 3000x4000, outputWidth 750 and outputHeight
                    // 0 gives a real height of 1000; rect (75,100)-(675,900) maps to start
                    // (300,400) and size min(2700, 2400) by min(3600, 3200), that is 2400x3200.
                    int outputRealWidth = outputWidth;
                    int outputRealHeight = outputHeight;

                    // Both output dimensions given are used as is.
                    if (outputWidth > 0 && outputHeight > 0) {
                    } else if (outputWidth > 0) {
                        outputRealHeight = outputWidth * bitmapHeight / bitmapWidth;
                    } else if (outputHeight > 0) {
                        outputRealWidth = outputHeight * bitmapWidth / bitmapHeight;
                    } else {
                        outputRealWidth = bitmapWidth;
                        outputRealHeight = bitmapHeight;
                    }

                    startX = Math.max(0, outputRect.left * bitmapWidth / outputRealWidth);
                    startY = Math.max(0, outputRect.top * bitmapHeight / outputRealHeight);

                    desWidth = Math.min(bitmapWidth - startX, outputRect.width() * bitmapWidth / outputRealWidth);
                    desHeight = Math.min(bitmapHeight - startY, outputRect.height() * bitmapHeight / outputRealHeight);
                }

                try {
                    matrix = new Matrix();
                    // Applies the orientation-based rotation to the cropped region; the ratio-crop
                    // path does not apply it.
                    if (CameraManager.this.orientation == 90) {
                        matrix.setRotate(270);
                    } else if (CameraManager.this.orientation == 180) {
                        matrix.setRotate(180);
                    } else if (CameraManager.this.orientation == 270) {
                        matrix.setRotate(90);
                    }

                    // A region that reaches outside the bitmap or has zero or negative size throws
                    // IllegalArgumentException, caught below as a failed save.
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, startX, startY, desWidth, desHeight, matrix, true);
                    if (scaledBitmap == null) {
                        return false;
                    }
                    if (bitmap != scaledBitmap) {
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                } catch (IllegalArgumentException ex) {
                    // 截取区域超出图片范围
                    CodeLogProxy.getInstance().logVerbose(CameraManager.class, "IllegalArgumentException ex is " + ex.getMessage());
                    return false;
                } catch (OutOfMemoryError e) {
                    CodeLogProxy.getInstance().logVerbose(CameraManager.class, "happen OOM error!!!");
                    return false;
                }

            }

            boolean compressResult = false;
            File photoFile;
            byte[] desBytes;
            // Compresses the processed bitmap at quality 100 in memory, writes it to filePath, and
            // logs the compress flag with the file and byte lengths; a length mismatch is logged
            // as cameraPutFileError.
            if (action.mode == TakePhotoAction.MODE_ORIGINAL_AND_CLIP || action.mode == TakePhotoAction.MODE_ORIGINAL) {

                outputStream = new ByteArrayOutputStream();
                boolean bitmapCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);

                desBytes = ((ByteArrayOutputStream) outputStream).toByteArray();

                photoFile = new File(action.filePath);
                compressResult = FileUtil.writeBytesToFile(photoFile, desBytes);

                closeQuietly(outputStream);

                if (compressResult) {
                    try {
                        String extra = "take photo, compressResult = "
                                + bitmapCompressed
                                + ", photoFile.length="
                                + photoFile.length()
                                + ", desBytes.length="
                                + desBytes.length;

                        if (photoFile.length() != desBytes.length) {
                            CodeLogProxy.getInstance().logInfo(CameraManager.class, "cameraPutFileError", extra);
                        } else {
                            CodeLogProxy.getInstance().logWarning(CameraManager.class, extra);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // The clip or filter stage runs only when mode is not ORIGINAL, a LUT path is set and
            // intensity is not -1.
            if (!(action.mode == TakePhotoAction.MODE_ORIGINAL || TextUtils.isEmpty(action.lutPath) || action.filterIntensity == -1)) {
                // Intensity 0 means no filter: CLIP compresses the current bitmap to clipPath,
                // while ORIGINAL_AND_CLIP copies the original already written to filePath, which
                // holds the same image.
                if (action.filterIntensity == 0) {

                    if (action.mode == TakePhotoAction.MODE_CLIP) {
                        outputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);

                        desBytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                        compressResult = FileUtil.writeBytesToFile(new File(action.clipPath), desBytes);

                        closeQuietly(outputStream);
                    } else {
                        compressResult = FileUtil.copyFile(action.filePath, action.clipPath);
                    }

                } else {

                    // Applies the LUT at the action's intensity on a GPUImage copy, then writes
                    // the filtered JPEG to clipPath.
                    GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
                    gpuImageLookupFilter.setIntensity(action.filterIntensity);
                    // The LUT comes from this task's action, so a newer takePicture call does not
                    // change it.
                    gpuImageLookupFilter.setBitmap(BitmapUtil.loadBitmap(context, action.lutPath, action.lutFromAsset));

                    GPUImage gpuImage = new GPUImage(context);
                    gpuImage.setImage(bitmap);
                    gpuImage.setFilter(gpuImageLookupFilter);

                    try {
                        Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();

                        // Recycles the unfiltered bitmap only when the filter returned a different
                        // object.
                        if (filteredBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = filteredBitmap;
                        }
                    } catch (OutOfMemoryError e) {
                        CodeLogProxy.getInstance().logVerbose(CameraManager.class, "happen OOM error!!!");
                        return false;
                    }


                    outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);

                    desBytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                    compressResult = FileUtil.writeBytesToFile(new File(action.clipPath), desBytes);

                    closeQuietly(outputStream);
                }
            }
            long afterDownTime = System.currentTimeMillis();
            CodeLogProxy.getInstance().logWarning(CameraManager.class, "clip and save photo cost time is " + (afterDownTime - currentTime));
            // For ORIGINAL_AND_CLIP, when the clip stage runs, its write result replaces the
            // result of the original write.
            return compressResult;
        }

        /**
         * Clears isProcessing, passes the result to the listener, and reports an event with code
         * 200 or -999, camera type 2 for Camera2Controller or 1 otherwise, and the time since
         * startTime.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            isProcessing = false;
            if (listener != null) {
                listener.onResult(result);
            }
            int cameraType = cameraController instanceof Camera2Controller ? 2 : 1;
            MonitorServiceProxy.getInstance().
                    reportEvent(System.currentTimeMillis(), "takepicture_" + cameraType, result ? 200 : -999, 0, 0, (int) (System.currentTimeMillis() - startTime));
            // Only a legacy controller's preview is restarted here; a restart exception is logged
            // and not passed on.
            if (!result || action.restartPreview) {
                // 拍摄失败或需要时,重新开始预览
                try {
                    if (cameraController instanceof CameraController) {
                        camera.startPreview();
                    }
                } catch (Exception e) {
                    CodeLogProxy.getInstance().logInfo(CameraManager.class, TAG, "onPostExecute mCamera startPreview fail,info is " + e.getMessage());
                }

            }
        }

        /**
         * Reached after cancelSavePhoto; frees the manager for the next capture and tells the
         * listener, without restarting the preview.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isProcessing = false;

            if (listener != null) {
                listener.onCancel();
            }
        }

        /**
         * Stops the legacy preview and sets isProcessing before background work starts, so later
         * callbacks are ignored until this task ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (cameraController instanceof CameraController) {
                    camera.stopPreview();
                }
            } catch (Exception e) {
                Log.debug(TAG, "onPreExecute camera stop preview fail ,info is " + e.getMessage());
            }
            isProcessing = true;

            if (listener != null) {
                listener.onStart();
            }
        }

    }

    //This callback doesn't do anything
    private Camera.PictureCallback noOpPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
        }
    };

    /**
     * Starts a save with the bytes and the action current at delivery time, unless a save is
     * already running, in which case the bytes are dropped.
     */
    private Camera.PictureCallback savePictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            if (isProcessing) {
                return;
            }

            savePhotoTask = new SavePhotoTask(bytes, takePhotoAction);
            savePhotoTask.execute();
        }
    };

    /**
     * Read only by the crop-frame and output-rect paths of the save task.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Closes the stream if it is not null, printing an IOException instead of throwing it.
     */
    static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies plane 0 into a byte array and closes the image before starting the save, since the
     * decoder expects encoded bytes; while a save runs, the image is not acquired, and an
     * exception is only logged without notifying the listener.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (isProcessing || imageReader == null) {
                return;
            }
            try {
                Image image = imageReader.acquireNextImage();
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                image.close();

                savePhotoTask = new SavePhotoTask(data, takePhotoAction);
                savePhotoTask.execute();
            } catch (Exception e) {
                Log.debug(TAG, "onImageAvailable: " + CommonUtil.stackTraceToString(e));
            }
        }
    };


}
