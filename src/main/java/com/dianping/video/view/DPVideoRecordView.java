/*
 * Shows the camera preview on a GL surface and feeds each frame to a RecordVideoProcessor. The
 * constructor only creates a camera controller. On the GL thread, onSurfaceCreated makes an
 * external OES texture and its SurfaceTexture, opens the camera on that texture, and then marks
 * the surface valid. onSurfaceChanged builds the processor, or refreshes it, once the preview size
 * is known. Each new camera frame calls requestRender. onDrawFrame then latches the image, runs
 * tasks queued through postToGlThread, and passes the texture and its transform to the processor.
 * Setters called before the processor exists keep re-posting themselves until it does, and onPause
 * releases the processor and the camera.
 */
package com.dianping.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.manager.Camera2Controller;
import com.dianping.video.manager.CameraController;
import com.dianping.video.manager.CameraManager;
import com.dianping.video.manager.ICameraController;
import com.dianping.video.processor.RecordVideoProcessor;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.template.render.VideoRenderInfo;
import com.dianping.video.template.utils.FrameRateTimeUtil;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CameraConfig;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.VideoCIUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameterf;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLES20.glViewport;

/**
 * Abstract GL view that is also its own Renderer, so the onSurface* and onDrawFrame callbacks run
 * on GLSurfaceView's GL thread while the public setters run on the caller's thread.
 */
public abstract class DPVideoRecordView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "DPVideoRecordView";
    /**
     * Compile-time switch for the Log.debug calls below; CodeLogProxy calls are not gated by it.
     */
    protected static final boolean LOG_ENABLED = true;

    /**
     * Requested view size. Zero means no explicit size: onMeasure defers to the parent, and
     * adaptSurfaceSize takes the measured size. It is also the output size handed to the
     * processor.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;

    protected GPUImageFilterGroup filterGroup;

    protected int textureId = -1;// 预览的纹理,默认是一个无效值
    /**
     * Counted once per drawn frame and reset only by resetFpsCounter, which logFps depends on.
     */
    protected long frameCount = 0;
    private long fpsStartTime = 0;
    private long fpsEndTime = 0;
    /**
     * Volatile because onSurfaceCreated sets it on the GL thread, onPause clears it on the UI
     * thread, and updateSurfaceSize reads it.
     */
    protected volatile boolean surfaceValid = false;
    /**
     * Set by updateRotation and passed as an int into the VideoRenderInfo transform when the
     * processor is built.
     */
    protected Rotation rotation = Rotation.NORMAL;

    protected GPUImageFilter filter = null;

    // 解码的SurfaceTextur更新图像，显示到surface上面
    protected SurfaceTexture surfaceTexture;

    // camera handler所在线程发送的runnable任务，需要在GLThread线程显示调用
    private Queue<Runnable> runnableQueue = new LinkedList<>();
    /**
     * Timestamp passed to processFrame. It advances at 30 fps after every drawn frame and goes
     * back to 0 on pause and whenever a filter is replaced.
     */
    private long frameTime;
    private RecordVideoProcessor videoProcessor;
    // 渲染使用的参数
    protected int rotationDegree = 0; // 设置渲染输出视频旋转角度
    /**
     * Cached camera id, used when a CameraController is created and returned by getCameraId while
     * no controller exists.
     */
    protected int cameraId;

    /**
     * Camera API requested in the last openCamera call; initCamera uses it if it must create a
     * controller.
     */
    protected int cameraType = com.dianping.video.view.DPVideoRecordView.CAMERA_API_1;
    protected String tokenId;

    /**
     * Created lazily by getCameraManager; do not read this field directly.
     */
    private CameraManager cameraManager;
    /**
     * Applied only when openCamera creates a Camera2Controller, so changing it later does not
     * affect an existing controller.
     */
    protected int camera2Mode = 0;
    // 相机控制器
    protected ICameraController cameraController;

    public static final int CAMERA_API_1 = 0;//camera 1.0
    public static final int CAMERA_API_2 = 1;//camera 2.0

    public DPVideoRecordView(Context context) {
        this(context, null, null);
    }

    public DPVideoRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, "default");
    }

    /**
     * RENDERMODE_WHEN_DIRTY means a frame is drawn only after requestRender, either from
     * onFrameAvailable or from a setter. openCamera here only creates a controller; the device is
     * opened later in initCamera on the GL thread. With the one-argument constructor the token is
     * null, so no controller is created until setTokenId supplies one.
     */
    public DPVideoRecordView(Context context, AttributeSet attrs, String token) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        tokenId = token;
        openCamera(com.dianping.video.view.DPVideoRecordView.CAMERA_API_1, token);
    }

    /**
     * Must run on the GL thread with a current context. Camera frames need a
     * GL_TEXTURE_EXTERNAL_OES texture, which uses nearest minification, linear magnification and
     * clamped edges. Any previous SurfaceTexture is released before a new one wraps the new
     * texture, and the listener makes every new camera frame trigger a render.
     */
    private void initSurfaceTexture(){
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        textureId = textures[0];
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER,
            GL_NEAREST);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER,
            GL_LINEAR);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S,
            GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T,
            GL_CLAMP_TO_EDGE);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * The front camera uses 270, the back camera 90, except on Nexus 5X models where the back
     * camera also uses 270. With no controller the previous value stays.
     */
    private void updateRotation() {
        if (cameraController == null){
            return;
        }
        if (cameraController.isFrontCamera()) {
            rotation = Rotation.ROTATION_270;
        } else {
            rotation = Rotation.ROTATION_90;
            if (VideoCIUtils.isNexus5XModel()){
                rotation = Rotation.ROTATION_270;
            }
        }
    }

    /**
     * Only the camera1 controller exposes an MtCamera; camera2 gives null.
     */
    @Deprecated
    public MtCamera getCamera() {
        if (cameraController instanceof CameraController) {
            return ((CameraController) cameraController).getCamera();
        }
        return null;
    }

    public boolean isCameraOpened() {
        return cameraController != null&&cameraController.isCameraOpen();
    }

    /**
     * Runs on the GL thread from onDrawFrame. The lock is held while the tasks run, so
     * postToGlThread from other threads waits until this pass is done. Because the lock is
     * reentrant, a task may post to the same queue from inside run(); such a task runs on the
     * next frame.
     */
    private void runQueue(Queue<Runnable> queue) {
        synchronized (queue) {
            int count = queue.size();
            while (count-- > 0 && !queue.isEmpty()) {
                CodeLogProxy.getInstance().logError(TAG, "poll and run");
                queue.poll()
                    .run();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();// 触发渲染surface
    }

    public GPUImageFilter getCurrentGPUImageFilter() {
        return filter;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /**
     * Camera1 zoom goes through the CameraManager, which wraps the same controller; camera2 zoom
     * is set on the controller directly.
     */
    public void setZoom(float zoom) {
        if (cameraController == null) {
            return;
        }
        if (cameraController instanceof CameraController) {
            getCameraManager().setZoom(zoom);
        } else {
            cameraController.setZoom(zoom);
        }
    }

    public void setPicSizeRate(float ratio) {
        if (cameraController == null) {
            return;
        }
        getCameraManager().setAspectRatio(ratio);
    }

    /**
     * Returns 1f when no controller exists.
     */
    public float getZoom() {
        if (cameraController == null) {
            return 1f;
        }
        if (cameraController instanceof CameraController) {
            return getCameraManager().getZoom();
        } else {
            return cameraController.getZoom();
        }
    }

    public void setCameraCallBack(ICameraController.OnCameraCallBack onCameraOpenCompleteListener) {
        if (cameraController == null) {
            return;
        }
        cameraController.setCameraCallback(onCameraOpenCompleteListener);
    }

    public void setFlashMode(@ICameraController.FlashMode int mode) {
        if (cameraController == null) {
            return;
        }
        cameraController.setFlashMode(mode);
    }

    /**
     * Releases the controller but keeps the object. The id is read back afterwards so a later
     * CameraController starts with the same camera, and the rotation is recomputed for it. This
     * method does not open the camera again.
     */
    public void restartCamera(){
        if(cameraController==null)return;
        cameraController.release();
        cameraId = cameraController.getCameraId();
        updateRotation();
    }

    public void setCamera1Mode(int mode) {
        if (cameraController instanceof CameraController) {
            ((CameraController) cameraController).setCaptureMode(mode);
        }
    }

    /**
     * ValueAnimator needs a Looper on the calling thread. filterGroup must already be set, and its
     * first filter must be a GPUImageExtTexFilter, or every update throws. Each tick writes the
     * interpolated value from start to end into that filter.
     */
    public void animateFilterValue(float start, float end, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float step = (float) animation.getAnimatedValue();
                ((GPUImageExtTexFilter) filterGroup.getFilters()
                    .get(0)).setFilterValue(step);
            }
        });
        valueAnimator.start();
    }

    /**
     * @return -1 表示 camera1
     */
    public int getCamera2Mode() {
        // The check is SDK > M, the same as in openCamera, so a Camera2Controller can only exist
        // there. Any other case returns -1.
        return cameraController instanceof Camera2Controller && Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
            ((Camera2Controller) cameraController).getTemplateType() : -1;
    }

    public void refreshCamera2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && cameraController instanceof Camera2Controller) {
            ((Camera2Controller) cameraController).restorePreviewSettings();
        }
    }

    /**
     * Prefers the live controller's id and falls back to the cached one.
     */
    public int getCameraId(){
        if(cameraController!=null){
            return cameraController.getCameraId();
        }
        return cameraId;
    }

    public CameraConfig getCurrentCameraConfig(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && cameraController instanceof Camera2Controller){
            return ((Camera2Controller) cameraController).getCameraConfig();
        }
        return null;
    }

    /**
     * Receives raw preview bytes only; previewFrameCallback drops the width and height.
     */
    public interface IPreviewCallback {
        void onPreviewFrame(byte[] data);
    }

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }

    public void setShootingMode(int shootingMode) {
        if (cameraController instanceof CameraController) {
            ((CameraController) cameraController).setCaptureModeSilently(shootingMode);
        }
    }

    public void setCamera2Mode(int mode) {
        this.camera2Mode = mode;
    }

    /**
     * Same size is a no-op. Otherwise the size is stored. adaptSurfaceSize runs only if the
     * surface is already created and the flag is true. requestLayout then makes onMeasure apply
     * the size; for example, 720x1280 is measured as 720x1280 whatever the parent spec is.
     */
    public void updateSurfaceSize(int width, int height, boolean updateSurfaceSize) {
        if (LOG_ENABLED) {
            Log.debug(TAG, "setSurfaceSize surfaceIsValid:" + surfaceValid);
        }
        if (width == surfaceWidth && height == surfaceHeight) {
            return;
        }
        surfaceWidth = width;
        surfaceHeight = height;
        if (surfaceValid && updateSurfaceSize) { // surface 已经创建完成 , 重新根据新的surface大小修改录制的输出宽高
            adaptSurfaceSize();
        }
        requestLayout();// 修改surfaceView大小
    }
    public void setSurfaceSize(int width, int height){
        updateSurfaceSize(width, height, true);
    }

    // 重置帧率统计器
    protected void resetFpsCounter() {
        frameCount = 0;
        fpsStartTime = System.currentTimeMillis();
    }

    // 打印帧率
    protected void logFps() {
        fpsEndTime = System.currentTimeMillis();
        long timeDiff = (fpsEndTime - fpsStartTime) / 1000; // 统计1秒钟fps数值
        if (timeDiff > 0) {
            long fps = frameCount / timeDiff;
            if (LOG_ENABLED) {
                Log.debug(TAG, "当前帧率(fps)为:" + fps);
            }
        }
    }

    private void updateFrameTime() {
        frameTime = FrameRateTimeUtil.nextFrameTime(frameTime, 30);
    }

    /**
     * Must run on the GL thread after initSurfaceTexture, because the preview texture has to be
     * set before the device opens. An empty token returns before a controller exists. The
     * controller is created here if needed. A preview callback set earlier through
     * setPreviewCallback is registered only now.
     */
    protected void initCamera() {
        if (TextUtils.isEmpty(tokenId)) {
            CodeLogProxy.getInstance().logInfo(DPVideoRecordView.class, TAG, "initCamera lost token");
            return;
        }
        if (cameraController == null) {
            openCamera(cameraType, tokenId);
        }
        updateRotation();// camera init
        // 设置纹理更新，需要在当前线程内(gl线程)做初始化
        CodeLogProxy.getInstance().logDebug(DPVideoRecordView.class, TAG, "initCamera start");
        cameraController.setPreviewTexture(surfaceTexture);
        cameraController.openCamera();
        if (previewCallback != null) {
            cameraController.setPreviewCallback(previewFrameCallback);
        }
    }

    /**
     * Returns without building a processor while the preview size is unknown, that is, while there
     * is no controller or it reports a zero dimension. The material name carries the current time,
     * so each call gets a distinct name. The transform uses the preview size, the current rotation
     * and 30.
     */
    protected void initFrameRenderUnit() {
        if (!hasVideoSize()) {
            Log.debug(TAG, "initFrameRenderUnit:  getVideoWidth is 0 || getVideoHeight is 0");
            return;
        }
        TemplateRenderUtils.init(getContext());

        VideoMaterial videoMaterial = new VideoMaterial("video_preview" + System.currentTimeMillis()); // 定义一个只有Video Layer 的素材
        VideoTrackSegment videoTrackSegment = new VideoTrackSegment(videoMaterial.getName(), videoMaterial);
        videoTrackSegment.setLayout(4, -1, -1);
        VideoRenderInfo videoRenderInfo = new VideoRenderInfo(videoTrackSegment);
        videoRenderInfo.setTransform(getVideoWidth(), getVideoHeight(), rotation.asInt(),
            30);
        videoProcessor = new RecordVideoProcessor();
        videoProcessor.setVideoRenderInfo(videoRenderInfo);
    }

    private void onFrameRendered() {
    }

    /**
     * Hook that runs between texture creation and size adaptation; by default it opens the camera.
     */
    protected void onSurfaceInit() {
        initCamera();
    }

    /**
     * The order matters. The texture must exist before onSurfaceInit hands surfaceTexture to the
     * camera. surfaceValid is set last, so updateSurfaceSize calls adaptSurfaceSize only after
     * this first adaptation.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        CodeLogProxy.getInstance().logError(TAG, "current thread = " + Thread.currentThread().toString());
        if (LOG_ENABLED) {
            Log.debug(TAG, "DPVideoRecordView onSurfaceCreated");
        }
        long startTime = System.currentTimeMillis();
        initSurfaceTexture();
        long afterGpuInit = System.currentTimeMillis();
        if (LOG_ENABLED) {
            Log.debug(TAG, "gpu init cost time = " + (afterGpuInit - startTime));
        }
        onSurfaceInit();
        long afterSurfaceInit = System.currentTimeMillis();
        if (LOG_ENABLED) {
            Log.debug(TAG, "onSurfaceInit cost time = " + (afterSurfaceInit - afterGpuInit));
        }
        adaptSurfaceSize();
        long afterAdaptPreviewSize = System.currentTimeMillis();
        if (LOG_ENABLED) {
            Log.debug(TAG, "adapterPreviewSize cost time = " + (afterAdaptPreviewSize - afterSurfaceInit));
        }
        surfaceValid = true;
    }

    /**
     * The processor uses surfaceWidth/surfaceHeight, not the width and height given here. An
     * existing processor is refreshed, and the pending orientation and stored rotation are
     * reapplied, since both can be set before this runs. Otherwise one is built if the preview
     * size is known and gets the current filter.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (LOG_ENABLED) {
            Log.debug(TAG, "onSurfaceChanged width = " + width + " height = " + height);
        }
        glViewport(0, 0, width, height);
        if(videoProcessor!=null){
            if (LOG_ENABLED) {
                Log.debug(TAG, "onSurfaceChanged reconstruct videoProcessor and apply filter");
            }
            videoProcessor.refreshFilter(surfaceWidth, surfaceHeight);
            if (pendingIndex != -1) {
                videoProcessor.setVideoOrientation(pendingIndex);
            }
            videoProcessor.setVideoRotation(rotationDegree);
        }else{
            initFrameRenderUnit();
            // 没有视频尺寸时处理器不会创建
            if (videoProcessor != null) {
                videoProcessor.replaceFilter(filter, surfaceWidth, surfaceHeight);
            }
        }
    }

    /**
     * If updateTexImage throws, the whole frame is skipped, queued tasks included, until the next
     * render. Tasks run before processFrame, so a filter or rotation posted for this frame applies
     * to it. The SurfaceTexture transform is copied into the processor's own matrix every frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            CodeLogProxy.getInstance().logDebug(DPVideoRecordView.class, TAG, CommonUtil.stackTraceToString(e));
            return;
        }
        glClear(GL_COLOR_BUFFER_BIT);
        runQueue(runnableQueue);
        onFrameRendered();
        if(videoProcessor!=null){
            surfaceTexture.getTransformMatrix(videoProcessor.getVideoTransform());
            videoProcessor.processFrame(frameTime, textureId, surfaceWidth, surfaceHeight);
        }
        updateFrameTime();
        frameCount++;
    }

    /**
     * Only fills a missing size from the measured size, which is still 0 before the first layout;
     * an explicit size is kept.
     */
    protected void adaptSurfaceSize() {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            surfaceWidth = getMeasuredWidth();
            surfaceHeight = getMeasuredHeight();
        }
    }

    protected int getVideoWidth(){
        return cameraController!=null?cameraController.getPreviewWidth():0;
    }

    protected int getVideoHeight(){
        return cameraController!=null?cameraController.getPreviewHeight():0;
    }

    protected boolean hasVideoSize(){
        return getVideoWidth()>0&&getVideoHeight()>0;
    }

    /**
     * An explicit size set through updateSurfaceSize overrides the parent's measure spec; if
     * either dimension is 0, normal measuring applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (LOG_ENABLED) {
            Log.debug(TAG, "onMeasure mSurfaceWidth = " + surfaceWidth + " mSurfaceHeight = " + surfaceHeight);
        }
        if (surfaceHeight != 0 && surfaceWidth != 0) {
            setMeasuredDimension(surfaceWidth, surfaceHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * surfaceValid is cleared so that size changes don't adapt until the next onSurfaceCreated.
     * frameTime is reset so timestamps restart after resume. The processor object is released but
     * kept, so the next onSurfaceChanged takes its refresh path. cancelSavePhoto may create the
     * CameraManager.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (LOG_ENABLED) {
            Log.debug(TAG, "DPVideoRecordView onPause");
        }
        releaseProcessor();
        OpenGlUtils.release();
        surfaceValid = false;
        frameTime =0;
        getCameraManager().cancelSavePhoto();
        CodeLogProxy.getInstance().logDebug(DPVideoRecordView.class, TAG, "releaseCamera start");
        releaseCamera();
        CodeLogProxy.getInstance().logDebug(DPVideoRecordView.class, TAG, "releaseCamera end");
    }

    /**
     * Deferred to the GL thread, with no requestRender call, so it runs on the next drawn frame.
     */
    public void stopProcessor(){
        postToGlThread(new Runnable() {
            @Override
            public void run() {
                videoProcessor.releaseCanvas();
            }
        });
    }

    /**
     * Pauses the current filter's decoder, then releases the processor's resources while keeping
     * the object itself.
     */
    public void releaseProcessor(){
        if(videoProcessor!=null){
            videoProcessor.pauseFilterDecoder(filter);
            videoProcessor.releaseAll();
        }
    }

    protected void releaseCamera() {
        if (cameraController != null) {
            cameraController.releaseCamera();
        }
    }

    //filter begin----

    public void setFilter(final GPUImageFilter filter) {
        // The old filter's decoder is paused at once on the caller's thread; the replacement waits
        // for the GL thread. The task reads this.filter when it runs, so after rapid calls the
        // latest filter is applied. Without a processor the task re-posts itself and retries on
        // each drawn frame.
        if (videoProcessor != null) {
            videoProcessor.pauseFilterDecoder(this.filter);
        }
        this.filter = filter;
        postToGlThread(new Runnable() {

            @Override
            public void run() {
                if (videoProcessor != null) {
                    frameTime = 0;
                    videoProcessor.replaceFilter(DPVideoRecordView.this.filter, surfaceWidth, surfaceHeight);
                } else {
                    postToGlThread(this);
                }
            }
        });
        requestRender();
    }

    /**
     * Last orientation index requested, or -1 for none; onSurfaceChanged reapplies it after
     * refreshing the processor.
     */
    private int pendingIndex = -1;

    /**
     * Stored before posting so a processor refreshed later still gets it. The task retries every
     * frame until a processor exists.
     */
    public void setFilterIndex(final int index) {
        pendingIndex = index;
        postToGlThread(new Runnable() {

            @Override
            public void run() {
                if (videoProcessor != null) {
                    videoProcessor.setVideoOrientation(index);
                } else {
                    postToGlThread(this);
                }
            }
        });
        requestRender();
    }

    /**
     * Only enqueues under the queue lock. Callers must call requestRender themselves, and tasks
     * run in FIFO order in onDrawFrame.
     */
    protected void postToGlThread(Runnable runnable) {
        synchronized (runnableQueue) {
            runnableQueue.add(runnable);
        }
    }

    @Deprecated
    public void setProcessorRotation(final int degree) { // 修改视频旋转角度
        postToGlThread(new Runnable() {

            @Override
            public void run() {
                if (videoProcessor != null) {
                    videoProcessor.setVideoRotation(degree);
                } else {
                    postToGlThread(this);
                }
            }
        });
        requestRender();
    }

    public void setRotationDegree(int rotationDegree) {
        // An unchanged value posts nothing. The task reads the field when it runs, so only the
        // latest degree is applied.
        if (rotationDegree != this.rotationDegree) {
            this.rotationDegree = rotationDegree;
            postToGlThread(new Runnable() { // 防止拍摄前设置，filterProcessor未生成
                @Override
                public void run() {
                    if (videoProcessor != null) {
                        videoProcessor.setVideoRotation(DPVideoRecordView.this.rotationDegree);
                    } else {
                        postToGlThread(this);
                    }
                }
            });
            requestRender();
        }
    }

    public void setCropRectAndSize(int x1, int y1, int x2, int y2, int width, int height) {
        setCropRect(new Rect(x1, y1, x2, y2), width, height);
    }

    /**
     * Requires a controller even though the rect goes to the CameraManager, which is then bound to
     * it.
     */
    public void setCropRect(final Rect rect, final int width, final int height) {
        if (cameraController == null) {
            return;
        }
        getCameraManager().setOutputRect(rect, width, height);
    }

    /**
     * The type is stored even when the token is empty and no controller is created. Camera2 is
     * used only if it was requested, the device supports it for this token, and SDK > M; otherwise
     * camera1 is used with the cached id. Only a controller object is created here; the device
     * opens in initCamera.
     */
    public void openCamera(int cameraType, String tokenId){
        if (this.cameraType != cameraType) {
            this.cameraType = cameraType;
        }
        if (TextUtils.isEmpty(tokenId)){
            return;
        }
        if (cameraType == CAMERA_API_2 && CameraUtils.isCamera2Supported(getContext(), tokenId)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cameraController = new Camera2Controller(getContext(), tokenId);
            ((Camera2Controller) cameraController).setTemplateType(camera2Mode);
        } else {
            cameraController = new CameraController(getContext(), tokenId);
            ((CameraController) cameraController).setCameraId(cameraId);
        }
    }

    /**
     * Reads previewCallback on every frame, so swapping the client callback needs no
     * re-registration.
     */
    private ICameraController.OnPreviewFrameCallBack previewFrameCallback = new ICameraController.OnPreviewFrameCallBack() {
        @Override
        public void onPreviewFrame(final byte[] bytes, int width, int height) {
            if (previewCallback != null) {
                previewCallback.onPreviewFrame(bytes);
            }
        }
    };

    private IPreviewCallback previewCallback;

    /**
     * Stored even without a controller, so initCamera can register it later; null unregisters the
     * frame callback.
     */
    public void setPreviewCallback(final IPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        if (cameraController == null) {
            return;
        }
        if (previewCallback == null) {
            cameraController.setPreviewCallback(null);
        } else {
            cameraController.setPreviewCallback(previewFrameCallback);
        }
    }

    public void setFocusPoint(int focusX, int focusY) {
        if (cameraController != null) {
            cameraController.setPreviewSize(focusX, focusY);
        }
    }

    public void setPictureRotationDegree(final int rotationDegrees) {
        if (cameraController == null) {
            return;
        }
        getCameraManager().setOrientation(rotationDegrees);
    }

    public void setPictureCropParams(final Rect rect) {
        setCropRect(rect, -1, -1);
    }

    public void setPictureCropRegion(int x1, int y1, int x2, int y2) {
        setCropRect(new Rect(x1, y1, x2, y2), -1, -1);
    }

    public void setCropRegion(int left, int top,
                              int right, int bottom, int inputWidth, int inputHeight) {
        if (cameraController == null) {
            return;
        }
        getCameraManager().setCropFrame(left, top, right, bottom, inputWidth, inputHeight);
    }

    /**
     * Unlike the other setters it does not retry when no processor exists, and it does not request
     * a render.
     */
    public void updateProcessorSize() {
        postToGlThread(new Runnable() {
            @Override
            public void run() {
                if (videoProcessor != null) {
                    videoProcessor.initCanvasUnit(surfaceWidth, surfaceHeight);
                }
            }
        });
    }

    /**
     * Camera1 compensation is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. Camera2 values
     * pass through unclamped.
     */
    public void setExposureCompensation(float compensation) {
        if (cameraController == null) {
            return;
        }
        if (cameraController instanceof CameraController) {
            if (compensation > 1f) {
                compensation = 1f;
            } else if (compensation < 0f) {
                compensation = 0f;
            }

            getCameraManager().setExposure(compensation);
        } else {
            cameraController.setExposureCompensation(compensation);
        }
    }

    /**
     * 曝光补偿系数
     * 相机 1.0 的范围0.0~1.0
     */
    public float getExposureCompensation() {
        // Returns 1f when no controller exists.
        if (cameraController == null) {
            return 1f;
        }
        if (cameraController instanceof CameraController) {
            return getCameraManager().getExposure();
        } else {
            return cameraController.getExposureCompensation();
        }
    }

    public void handleTouchEvent(MotionEvent event, int focusWith, int focusHeight, boolean autoFocus) {
        if (cameraController == null) {
            return;
        }

        cameraController.focusAtPoint(event, focusWith, focusHeight, autoFocus);

    }

    /**
     * Built from the application context. It is rebound on every call, so after openCamera
     * replaces the controller the manager uses the new one.
     */
    public CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(getContext().getApplicationContext());
        }
        cameraManager.setCameraController(cameraController);
        return cameraManager;
    }

    public void takePicture(CameraManager.TakePhotoAction action, CameraManager.CapturePictureLister lister) {
        // With no controller, the listener, if given, gets false straight away.
        if (cameraController != null) {
            getCameraManager().takePicture(action, lister);
        } else if (lister != null) {
            lister.onResult(false);
        }
    }

    public int getCameraPreviewWidth() {
        return cameraController == null ? 0 : cameraController.getPreviewWidth();
    }

    public String getCameraType() {
        // "camera_invalid" stands for no controller.
        return cameraController == null ? "camera_invalid" : cameraController.getCameraName();
    }

    public int getCameraPreviewHeight() {
        return cameraController == null ? 0 : cameraController.getPreviewHeight();
    }

    /**
     * If no controller exists and the permission state is positive, camera and processor setup are
     * posted to the GL thread, since initCamera needs the GL-owned SurfaceTexture. requestRender
     * drains the queue, but only once the surface exists. An existing controller keeps its token.
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
        int exposeState = Privacy.createPermissionGuard().checkPermission(getContext(), "Camera", this.tokenId);
        if (cameraController == null && exposeState > 0) {//当前禁状态和重新获取权限,都需要重新进行初始化
            postToGlThread(new Runnable() {
                @Override
                public void run() {
                    initCamera();
                    initFrameRenderUnit();
                }
            });
            requestRender();
        }
    }
}
