package com.meituan.android.edfu.cvlog.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.meituan.android.edfu.cvlog.netservice.NetService;
import com.meituan.android.edfu.cvlog.netservice.bean.ConfigResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageSaveRequest;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;

import rx.Observer;
import rx.Subscription;

/**
 * Process-wide singleton that samples camera frames, converts them to JPEG and uploads them under
 * a session id, with limits taken from a remotely fetched config.
 */
public class EdfuMonitorService {

    private final String tag = EdfuMonitorService.class.getSimpleName();

    private Context context;

    private int defaultTimeoutSeconds = 5, defaultIntervalSeconds = 2, defaultMaxFrames = 5;
    private int defaultImageWidth = 300, defaultImageHeight = 400, defaultImageQuality = 85;

    private RawImage[] frameBuffer; //< 循环队列储存rawImage;
    private long sessionStartTime; //< 储存会话开始时间,每次会话开始会重新赋值
    private long lastUploadTime; //< 储存上次上传时间
    private int uploadCount; //< 多少帧数被上传了
    private boolean uploadEnabled = false, configLoaded = false;

    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Type.Builder inputTypeBuilder, outputTypeBuilder;
    private Allocation inputAllocation, outputAllocation;

    private ConfigResult.Config config;
    private int timeoutMillis = defaultTimeoutSeconds * 1000; // 会话开始后多久才开始上传
    private int intervalMillis = defaultIntervalSeconds * 1000; // 两次上传之间的最小间隔
    private int imageQuality = defaultImageQuality; // 图片压缩质量
    private int imageWidth = defaultImageWidth, imageHeight = defaultImageHeight;
    private int maxFrames = defaultMaxFrames; // 最多上传多少帧
    private int frameIndex = 0; // 当前的frameIndex
    /**
     * Size of the ring buffer of reusable frames; a frame is dropped when the next slot is still
     * busy.
     */
    private int frameCount = 3; // frameBuffer允许缓存多少帧

    private String sessionId = "";
    private String projectId = "";
    private String groupId = "";

    private Subscription configSubscription;
    private NetService netService;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance. The
     * context from the first call is kept, and contexts passed later are ignored.
     */
    private static volatile EdfuMonitorService instance;

    private EdfuMonitorService(Context context) {
        this.context = context;
        frameBuffer = new RawImage[frameCount];
        for (int i = 0; i < frameCount; i++) {
            this.frameBuffer[i] = new RawImage();
        }
        frameIndex = 0;
    }

    /**
     * Only the width is compared, so the height arguments never change the result. Example: a
     * width of 1280 with a maximum of 300 gives 1 + 1280 / 300 = 5.
     */
    private static int sampleSize(int originWidth, int originHeight, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (originWidth > maxWidth) {
            sampleSize += originWidth / maxWidth;
        }
        return sampleSize;
    }

    /**
     * The upload flag is always taken from cfg. Numeric values outside their range keep the
     * previous value, and imageHeight is never set from cfg.
     */
    private boolean applyConfig(ConfigResult.Config cfg) {
        if (cfg == null) {
            return false;
        }

        uploadEnabled = cfg.getUpload();

        // accepted range: 1 to 20 seconds
        if (cfg.getTimeout() > 0 && cfg.getTimeout() <= 20) {
            timeoutMillis = cfg.getTimeout() * 1000;
        }

        // accepted range: 1 to 100, the JPEG quality range
        if (cfg.getImagequality() > 0 && cfg.getImagequality() <= 100) {
            imageQuality = cfg.getImagequality();
        }

        // accepted range: 1 to 10 seconds
        if (cfg.getInterval() > 0 && cfg.getInterval() <= 10) {
            intervalMillis = cfg.getInterval() * 1000;
        }

        // accepted range: 1 to 10 frames
        if (cfg.getMaxframe() > 0 && cfg.getMaxframe() <= 10) {
            maxFrames = cfg.getMaxframe();
        }

        // accepted range: 1 to 5000
        if (cfg.getImagewidth() > 0 && cfg.getImagewidth() <= 5000) {
            imageWidth = cfg.getImagewidth();
        }

        return true;
    }

    /**
     * Checks run in order: config loaded, upload enabled, session timeout passed, frame limit not
     * reached, interval passed. A true result also stamps lastUploadTime, so call this only when
     * about to upload. Example with the defaults: uploads start 5000 ms after startSession, then
     * at most one every 2000 ms, up to 5 frames.
     */
    private boolean shouldUpload() {
        if (!configLoaded) {
            return false;
        }
        if (!uploadEnabled) {
            return false;
        }
        if (System.currentTimeMillis() - this.sessionStartTime < this.timeoutMillis ) {
            return false;
        }

        if (this.uploadCount >= this.maxFrames) {
            return false;
        }

        // The first upload is not held back by the interval.
        if (this.lastUploadTime == 0) {
            this.lastUploadTime = System.currentTimeMillis();
            return true;
        }

        if (System.currentTimeMillis() - this.lastUploadTime < this.intervalMillis) {
            return false;
        }

        this.lastUploadTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 将读取出来的image数据填充入rawimage定义的数据格式中为后续convert做准备
     */
    private RawImage fillImage(@NonNull RawImage image, byte[] in,
                               int nWidth, int nHeight, int stride,
                               int imgformat, int nOrientation, boolean mirror) {
        // A slot that held a frame of another size drops its data so a buffer of the new size can
        // be set up.
        if (image.imageWidth() > 0 && image.imageHeight() > 0) {
            if (image.imageWidth() != nWidth || image.imageHeight() != nHeight) {
                image.destroyData();
            }
        }

        if (null == in) {
            return null;
        }

        image.m_nOrientation = nOrientation;
        try {
            if (image.m_jDataObj == null) {
                // The buffer is allocated only when none exists. A reused buffer shorter than in
                // makes arraycopy throw, and the frame is then returned as null.
                image.m_jDataObj = new byte[in.length];
            }
            System.arraycopy(in, 0, image.m_jDataObj, 0, in.length);
            image.m_nImgWidth = nWidth;
            image.m_nStride = stride;
            image.m_nImgHeight = nHeight;
            image.m_nOrientation = nOrientation;
            image.mMirror = mirror;

            return image;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Compresses the YUV data to JPEG, downscaling it when it is wider than the configured width.
     *
     * @param data           the raw data inside raw image
     * @param format         YUV format, pass it in directly
     * @param width          width of the image
     * @param height         height of the image
     * @return byte converted, null if failed
     */
    private byte[] compressYuvToJpeg(final byte[] data, final int format,
                                     final int width, final int height) {
        // Accepts only tightly packed NV21 data of width * height * 3 / 2 bytes, e.g. 460800 bytes
        // for 640x480. Padded or other-sized data is rejected.
        if (data == null || data.length != width * height * 3 / 2) return null;
        byte[] converted = null;
        ByteArrayOutputStream baos = null;
        try {
            YuvImage yuv = new YuvImage(data, format, width, height, null);
            baos = new ByteArrayOutputStream();
            // Without downscaling, the frame is encoded once at the configured quality. Otherwise
            // it is encoded at quality 100, then decoded smaller and encoded again, so only the
            // final pass uses the configured quality.
            if (sampleSize(width, height, this.imageWidth, this.imageHeight) == 1) {
                yuv.compressToJpeg(new Rect(0, 0, width, height), imageQuality, baos);
                converted = baos.toByteArray();
            } else {
                yuv.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
                byte[] com = baos.toByteArray();
                converted = this.resizeJpeg(com, width, height);
            }
        } catch (Throwable exception) {
        }
        // Runs on both the success path and the failure path.
        IOUtils.closeQuietly(baos);
        return converted;
    }

    public static EdfuMonitorService getInstance(Context context) {
        if (instance == null) {
            synchronized (EdfuMonitorService.class) {
                if (instance == null) {
                    instance = new EdfuMonitorService(context);
                }
            }
        }
        return instance;
    }

    /**
     * 从framebuffer中获取可用的rawimage（readyToUse）
     */
    private RawImage acquireFrame() {
        // Only the slot after the current one is tried. If it is still busy with an upload, null
        // is returned and frameIndex stays put, e.g. with 3 slots the index goes 2 -> 0 only when
        // slot 0 is ready.
        int index = (this.frameIndex + 1) % this.frameBuffer.length; //计算出要使用的内存单元
        RawImage output = null;
        synchronized (this.frameBuffer) {
            if (this.frameBuffer[index].readyToUse) {
                output = this.frameBuffer[index];
                output.mTimeStamp = System.currentTimeMillis();
                this.frameIndex = index;
            }
        }
        return output;
    }

    /**
     * 从framebuffer中获取可用的rawimage，并且填入传进来的image数据
     */
    private RawImage obtainFrame(byte[] image,
                                 int nWidth, int nHeight, int stride,
                                 int imgformat, int nOrientation, boolean mirror) {
        // 从framebuffer中获取可用的rawimage
        RawImage frame = this.acquireFrame();
        // 将image填入rawimage
        if (frame != null) {
            frame = this.fillImage(
                    frame,
                    image,
                    nWidth, nHeight, stride,
                    imgformat, nOrientation, mirror
            );
        }
        return frame;
    }

    /**
     * 以一个jpeg-byte为输入，输出一个压缩后的jpeg-byte
     *
     * @param netImage    一张jpeg格式图片
     * @return jpeg格式图片(压缩后的)
     */
    private byte[] resizeJpeg(byte[] netImage, int width, int height) {
        Bitmap bm = null;
        if (0 != netImage.length) {
            try {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so a value of 5
                // decodes at 1/4 of the size.
                ops.inSampleSize = sampleSize(width, height, this.imageWidth, this.imageHeight);
                bm = BitmapFactory.decodeByteArray(netImage, 0, netImage.length, ops);
            } catch (Exception e) {
            }
        }
        byte[] conv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, this.imageQuality, baos);// 转换为JPEG格式
            conv = baos.toByteArray();
        } catch (Exception e) {
        }
        if (null != bm && !bm.isRecycled()) {
            bm.recycle();
        }
        return conv;
    }

    /**
     * Fetches the upload config for the project and group given in monitorConfig.
     *
     * @param monitorConfig the project and group information.
     */
    public void fetchConfig(@NonNull final MonitorConfig monitorConfig) {
        if (monitorConfig == null) return;
        this.netService = new NetService.Builder()
                .releaseUrl("https://ar.example")
                .testUrl("http://ar-test.example")
                .env(monitorConfig.getEnv()).build();
        this.netService.init(this.context);
        this.projectId = monitorConfig.getProjectId();
        this.groupId = monitorConfig.getGroupId();
        // Kept so stopSession can cancel a config request that is still pending.
        this.configSubscription = this.netService.getConfig(this.projectId, this.groupId).subscribe(new Observer<ConfigResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d(tag, " GET CONFIG ERROR");
                configLoaded = false;
            }

            @Override
            public void onNext(ConfigResult configResult) {
                Log.d(tag, " GET CONFIG RESULT");
                // A null result leaves configLoaded unchanged, so uploads stay off until a config
                // arrives.
                if (configResult == null || configResult.getResult() == null) return;
                config = configResult.getResult();
                applyConfig(config);
                configLoaded = true;
            }
        });
    }

    /**
     * The allocations are sized on the first call from that call's input length, width and height
     * and then reused, so every later call must use the same frame size.
     */
    public Bitmap yuvToBitmap(byte[] input, int width, int height) {
        // the RenderScript context and the conversion script are created on first use
        if (this.renderScript == null) {
            this.renderScript = RenderScript.create(this.context);
            this.yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(this.renderScript, Element.U8_4(this.renderScript));
        }
        if (this.inputTypeBuilder == null) {
            this.inputTypeBuilder = new Type.Builder(renderScript, Element.U8(this.renderScript)).setX(input.length);
            this.inputAllocation = Allocation.createTyped(this.renderScript, this.inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            this.outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(this.renderScript)).setX(width).setY(height);
            this.outputAllocation = Allocation.createTyped(this.renderScript, this.outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }
        this.inputAllocation.copyFrom(input);
        this.yuvToRgbScript.setInput(this.inputAllocation);
        this.yuvToRgbScript.forEach(this.outputAllocation);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.outputAllocation.copyTo(bmp);
        return bmp;
    }

    public void startSession() {
        this.sessionStartTime = System.currentTimeMillis();
        // The session id is the device UUID and the start time joined by an underscore.
        this.sessionId = String.format("%s_%s", GetUUID.getInstance().getUUID(this.context), this.sessionStartTime);
    }

    public void stopSession() {
        if (this.configSubscription != null && !this.configSubscription.isUnsubscribed()) {
            this.configSubscription.unsubscribe();
        }
        // Resets the frame count and requires a fresh fetchConfig before shouldUpload allows
        // uploads again.
        this.uploadCount = 0;
        this.config = null;
        this.configLoaded = false;
    }

    /**
     * Uploads a copy of the frame when the loaded config allows it. The YUV to JPEG
     * conversion and the upload run on a background executor.
     *
     * @param image    the image
     * @param metaData object serialized to JSON as the meta of the request
     */
    public void uploadFrameIfDue(final RawImage image, final Object metaData) {
        if (!this.shouldUpload()) return;
        final RawImage frame = this.obtainFrame(
                image.m_jDataObj,
                image.m_nImgWidth, image.m_nImgHeight, image.m_nStride,
                image.m_imageFormat, image.m_nOrientation, image.mMirror
        );
        final String meta = metaData != null ? new GsonBuilder().create().toJson(metaData) : "";
        if (frame == null) return;
        // Marks the slot busy before handing it to the executor, so acquireFrame skips it until
        // the background task finishes.
        frame.readyToUse = false;
        // Counted when dispatched, so failed conversions or uploads still use up the frame limit.
        this.uploadCount += 1;
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(tag, " UPLOAD IMAGE");
                long start = System.currentTimeMillis();
                // The data is always compressed as NV21; the captured image format is not
                // consulted.
                byte[] converted = compressYuvToJpeg(
                        frame.m_jDataObj,
                        ImageFormat.NV21,
                        frame.m_nImgWidth, frame.m_nImgHeight
                );
                if (converted == null) {
                    frame.readyToUse = true;
                    return;
                }
                Log.d(tag, " image convert time is: " + (System.currentTimeMillis() - start));
                ImageSaveRequest imageSaveRequest = new ImageSaveRequest();
                imageSaveRequest.setProject_id(projectId);
                imageSaveRequest.setGroup_id(groupId);
                imageSaveRequest.setMeta(meta);
                imageSaveRequest.setSession_id(sessionId);
                try {
                    // NO_WRAP keeps the Base64 text on one line inside the request body. A large
                    // frame can run out of memory here, and the upload is then skipped.
                    imageSaveRequest.setContent(Base64.encodeToString(converted, Base64.NO_WRAP));
                } catch (OutOfMemoryError err) {
                    frame.readyToUse = true;
                    return;
                }
                netService.saveImage(imageSaveRequest).subscribe(new Observer<ImageResult>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ImageResult result) {
                        Log.d(tag, " GET RESULT" + result.getMessage());
                    }
                });
                frame.readyToUse = true;
            }
        });
    }

    /**
     * 直接上传帧，不检查上传条件；image为null时只上传meta
     * @param image    the image, may be null
     * @param metaData object serialized to JSON as the meta of the request
     */
    public void uploadFrame(final RawImage image, final Object metaData) {
        // 从framebuffer中获取可用的rawimage
        final RawImage frame = image != null ? this.obtainFrame(
                image.m_jDataObj,
                image.m_nImgWidth, image.m_nImgHeight, image.m_nStride,
                image.m_imageFormat, image.m_nOrientation, image.mMirror
        ) : null;
        // A null image sends meta with empty content. A non-null image with no free slot is
        // dropped without any upload.
        if (image != null) {
            if (frame == null) return;
            frame.readyToUse = false;
        }
        final String meta = metaData != null ? new GsonBuilder().create().toJson(metaData) : "";
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(tag, " UPLOAD IMAGE");
                ImageSaveRequest imageSaveRequest = new ImageSaveRequest();
                imageSaveRequest.setProject_id(projectId);
                imageSaveRequest.setGroup_id(groupId);
                imageSaveRequest.setMeta(meta);
                imageSaveRequest.setSession_id(sessionId);
                if(null != frame){
                    byte[] converted = compressYuvToJpeg(
                            frame.m_jDataObj,
                            ImageFormat.NV21,
                            frame.m_nImgWidth, frame.m_nImgHeight
                    );
                    if (converted == null) {
                        frame.readyToUse = true;
                        return;
                    }
                    try {
                        imageSaveRequest.setContent(Base64.encodeToString(converted, Base64.NO_WRAP));
                    } catch (OutOfMemoryError err) {
                        frame.readyToUse = true;
                        return;
                    }
                } else {
                    imageSaveRequest.setContent("");
                }
                netService.saveImage(imageSaveRequest).subscribe(new Observer<ImageResult>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ImageResult result) {
                        Log.d(tag, " GET RESULT" + result.getMessage());
                    }
                });
                if (null != frame) {
                    frame.readyToUse = true;
                }
            }
        });
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
