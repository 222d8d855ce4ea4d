/*
 * Renders frames that arrive through a SurfaceTexture onto a GLSurfaceView that redraws only when
 * asked, and subclasses supply the video size and extra surface setup. Filter, flip and init
 * requests made before the FrameRenderUnit exists are queued as pre-draw tasks and run on the GL
 * thread at the start of a later frame. onSurfaceCreated creates the texture and SurfaceTexture,
 * calls onSurfaceInit, queues creation of the FrameRenderUnit, then marks the surface valid and
 * notifies the SurfaceCallback. Each new frame calls requestRender, and onDrawFrame latches the
 * image, runs pre-draw tasks, draws through the FrameRenderUnit and then runs post-draw tasks.
 */
package com.dianping.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.render.FrameRenderUnit;
import com.dianping.video.videofilter.renderformat.RenderStrategyFactory;
import com.dianping.video.videofilter.renderformat.VideoRenderStrategy;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * render view
 */
public abstract class DPVideoBaseView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "DPVideoBaseView";

    //use for debug
    protected static final boolean DEBUG = true;

    /**
     * Built lazily by the init task from the surface size, rotation and video size at that moment;
     * once set it is reused, so later size changes do not rebuild it.
     */
    protected VideoRenderStrategy renderStrategy;
    protected SurfaceTexture surfaceTexture;
    protected GPUImageFilterGroup filterGroup;
    protected FrameRenderUnit frameRenderUnit;

    /**
     * Stays -1 until createTexture runs on the GL thread; it is passed to drawFrame on every
     * frame.
     */
    protected int textureId = -1;
    /**
     * Counts drawn frames since the last resetFpsCounter; logFps reads it.
     */
    protected long frameCount = 0;
    private long startTime = 0;
    private long currentTime = 0;

    protected int surfaceWidth;
    protected int surfaceHeight;

    /**
     * Written on the GL thread in onSurfaceCreated and cleared in onPause; volatile so
     * setSurfaceSize on another thread sees the current value.
     */
    protected volatile boolean surfaceValid = false;

    protected Rotation rotation = Rotation.NORMAL;
    protected ScaleType scaleType = ScaleType.CENTER_CROP;

    protected GPUImageFilter currentFilter = null;

    /**
     * Drained at the start of each onDrawFrame. Each of these three queues is guarded by
     * synchronizing on the queue itself.
     */
    private Queue<Runnable> preDrawTasks = new LinkedList<>();
    /**
     * Drained at the start of onSurfaceCreated and emptied by onPause.
     */
    private Queue<Runnable> initTasks = new LinkedList<>();
    private Queue<Runnable> postDrawTasks = new LinkedList<>();
    /**
     * Refilled every frame by getTransformMatrix; this same array instance is handed to
     * frameRenderUnit during init.
     */
    private volatile float[] transformMatrix = new float[16];


    private SurfaceCallback surfaceCallback;

    public DPVideoBaseView(Context context) {
        super(context);
        // The ES 2 context version must be requested before setRenderer. With
        // RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which onFrameAvailable
        // and the filter methods call.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public DPVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * add filter at the end
     *
     * @param filter filter
     */
    public void addGPUImageFilter(GPUImageFilter filter) {
        addGPUImageFilterAt(Integer.MAX_VALUE, filter);
    }

    /**
     * add filter at filterIndex
     *
     * @param filterIndex filter index
     */
    public void addGPUImageFilterAt(int filterIndex, final GPUImageFilter filter) {

        if (DEBUG) {
            Log.d(TAG, "addGPUImageFilter");
        }

        // If frameRenderUnit is still null when this runs from the queue, it re-queues itself, so
        // the filter is applied on a later frame once the init task has built the unit.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (frameRenderUnit != null) {
                    currentFilter = filter;
                    frameRenderUnit.addFilter(0, filterIndex, filter);
                } else {
                    queueDrawTask(this);
                }
            }
        };

        if (frameRenderUnit != null) {
            run.run();
        } else {
            queueDrawTask(run);
        }

        // Forces a draw so the queued task runs even if no new camera frame arrives.
        requestRender();
    }

    public void addGPUImageFilterAt(GPUImageFilter filter, int filterIndex) {
        addGPUImageFilterAt(filterIndex, filter);
    }

    /**
     * 获取当前的滤镜
     *
     * @return 当前滤镜
     */
    public GPUImageFilter getCurrentGPUImageFilter() {
        return currentFilter;
    }

    /**
     * change gpuImageFilters
     *
     * @param mFilter filter
     */
    public void changeGpuImageFilter(final GPUImageFilter mFilter) {
        // currentFilter changes only once setFilter has actually been applied, so onSurfaceCreated
        // re-applies the last filter that took effect.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "changeGpuImageFilter");
                }
                if (frameRenderUnit != null) {
                    frameRenderUnit.setFilter(mFilter);
                    currentFilter = mFilter;
                } else {
                    queueDrawTask(this);
                }
            }
        };

        if (frameRenderUnit != null) {
            run.run();
        } else {
            queueDrawTask(run);
        }
        requestRender();
    }

    /**
     * Returning false makes the init task return without re-queueing, so the unit is not built
     * until initFrameRenderUnit is called again.
     */
    protected boolean isVideoReady() {
        return true;
    }

    /**
     * Queued instead of run directly so the unit is created and initialised on the GL thread with
     * the context current. The unit is created only once, but init() runs each time this task
     * runs, for example after the surface is recreated.
     */
    public void initFrameRenderUnit() {
        queueDrawTask(new Runnable() {
            @Override
            public void run() {
                if (!isVideoReady()) {
                    if (DEBUG) {
                        Log.d(TAG, "initFrameRenderUnit:  getVideoWidth is 0 || getVideoHeight is 0");
                    }
                    return;
                }
                if (renderStrategy == null) {
                    //此处传递宽高使用surfaceView的宽高。
                    renderStrategy = new RenderStrategyFactory("Nomal")
                            .setScaleType(RenderStrategyModel.ScaleType.CENTER_CROP)
                            .setRotation(rotation)
                            .setSize(surfaceWidth, surfaceHeight)
                            .setVideoSize(getVideoWidth(), getVideoHeight())
                            .build();
                }

                if (frameRenderUnit == null) {
                    frameRenderUnit = new FrameRenderUnit(renderStrategy, new WeakReference<Context>(getContext()));
                }
                frameRenderUnit.setTransformMatrix(transformMatrix);
                frameRenderUnit.init();
                if (DEBUG) {
                    Log.d(TAG, "init frame render unit");
                }
            }
        });
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        setSurfaceSize(surfaceWidth, surfaceHeight, true);
    }

    /**
     * An unchanged size returns early without a layout pass. When the surface is live and restore
     * is true, the current filter is re-applied; requestLayout makes onMeasure adopt the new size.
     */
    public void setSurfaceSize(final int surfaceWidth, final int surfaceHeight, final boolean restore) {
        if (DEBUG) {
            Log.d(TAG, "setSurfaceSize surfaceIsValid:" + surfaceValid);
        }

        if (surfaceWidth == this.surfaceWidth && surfaceHeight == this.surfaceHeight) {
            return;
        }

        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;


        if (surfaceValid && restore) {
            adaptPreviewSize();
            changeGpuImageFilter(currentFilter);
        }
        requestLayout();
    }

    protected void adaptPreviewSize() {
        //适配视频宽高
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            surfaceWidth = this.getMeasuredWidth();
            surfaceHeight = this.getMeasuredHeight();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        CodeLogProxy.getInstance().logError(TAG, "current thread = " + Thread.currentThread().toString());
        if (DEBUG) {
            Log.d(TAG, "DPVideoBaseView onSurfaceCreated");
        }

        long timeStart = System.currentTimeMillis();
        // Steps run in a fixed order: createTexture sets textureId and surfaceTexture before the
        // onSurfaceInit hook runs, and initFrameRenderUnit only queues its task, so the
        // changeGpuImageFilter call below is queued behind it and runs once the unit exists.
        runQueue(initTasks);
        long timeRunAll = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "runAll cost time = " + (timeRunAll - timeStart));
        }
        createTexture();
        long timeGpu = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "gpu init cost time = " + (timeGpu - timeRunAll));
        }
        onSurfaceInit();
        long timeSurfaceInit = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "onSurfaceInit cost time = " + (timeSurfaceInit - timeGpu));
        }

        initFrameRenderUnit();
        adaptPreviewSize();
        timeGpu = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "adapterPreviewSize cost time = " + (timeGpu - timeSurfaceInit));
        }

        changeGpuImageFilter(currentFilter);

        // Set only after all setup, so setSurfaceSize does not touch the renderer while the
        // surface is half built.
        surfaceValid = true;

        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceReady(surfaceWidth, surfaceHeight);
            long timeEndSurface = System.currentTimeMillis();
            if (DEBUG) {
                Log.d(TAG, "onSurfaceCreated callback cost time = " + (timeEndSurface - timeGpu));
            }
        }
    }

    protected abstract void onSurfaceInit();

    /**
     * Generates one texture, configures it and wraps it in a new SurfaceTexture; any previous
     * SurfaceTexture is unhooked from this listener and released first, so a recreated surface
     * does not keep the old one sending frame callbacks.
     */
    private void createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(texture.length, texture, 0);

        GLES20.glBindTexture(36197, texture[0]);
        textureId = texture[0];
        GLES20.glTexParameterf(36197, 10241, 9728.0f);
        GLES20.glTexParameterf(36197, 10240, 9729.0f);

        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(texture[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Runs only as many tasks as were queued on entry, so a task that re-queues itself waits for
     * the next frame instead of looping here. For example, with 3 tasks of which one re-queues, 3
     * polls run and 1 task is left. Java monitors are reentrant, so queueing onto the same queue
     * from inside a task does not deadlock.
     */
    private void runQueue(Queue<Runnable> queue) {
        synchronized (queue) {
            int count = queue.size();
            while (count-- > 0 && !queue.isEmpty()) {
                CodeLogProxy.getInstance().logError(TAG, "poll and run");
                queue.poll().run();
            }
        }
    }

    private void onPreDraw() {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (DEBUG) {
            Log.d(TAG, "onSurfaceChanged width = " + width + " height = " + height);
        }
        // Only the GL viewport follows the new size; drawing uses surfaceWidth and surfaceHeight,
        // which change only through setSurfaceSize or adaptPreviewSize.
        GLES20.glViewport(0, 0, width, height);
        if (surfaceCallback != null) {
            surfaceCallback.onSizeChanged(width, height);
        }
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // Latches the newest frame and its texture transform; if either throws, the whole
            // frame is skipped, including the queued tasks.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        } catch (RuntimeException e) {
            e.printStackTrace();
            CodeLogProxy.getInstance().logDebug(DPVideoBaseView.class, TAG, CommonUtil.stackTraceToString(e));
            return;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Pre-draw tasks run after the clear and before drawing, so a filter change or init queued
        // earlier already applies to this frame.
        runQueue(preDrawTasks);

        onPreDraw();

        if (surfaceCallback != null) {
            // Fires before frameRenderUnit draws this frame.
            surfaceCallback.onFrameDrawn();
        }

        if (frameRenderUnit != null) {
            frameRenderUnit.drawFrame(textureId, surfaceWidth, surfaceHeight);
        }

        runQueue(postDrawTasks);

        frameCount++;
    }

    protected abstract int getVideoHeight();


    protected abstract int getVideoWidth();

    /**
     * Tasks queued here run on the GL thread at the start of the next drawn frame, in insertion
     * order.
     */
    protected void queueDrawTask(Runnable task) {
        synchronized (preDrawTasks) {
            preDrawTasks.add(task);
        }
    }

    public void queuePostDrawTask(Runnable task) {
        synchronized (postDrawTasks) {
            postDrawTasks.add(task);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Marks the surface invalid so setSurfaceSize stops re-applying filters, and drops pending
        // init tasks.
        super.onPause();
        if (DEBUG) {
            Log.d(TAG, "DPVideoBaseView onPause");
        }
        OpenGlUtils.release();
        surfaceValid = false;
        initTasks.clear();
    }

    protected void resetFpsCounter() {
        frameCount = 0;
        startTime = System.currentTimeMillis();
    }

    protected void logFps() {
        currentTime = System.currentTimeMillis();
        // Elapsed time is in whole seconds with integer division, so under 1000 ms nothing is
        // logged; 95 frames over 3400 ms gives 95 / 3 = 31 fps.
        if ((currentTime - startTime) / 1000 > 0) {
            if (DEBUG) {
                Log.d(TAG, "当前帧率(fps)为:" + frameCount / ((currentTime - startTime) / 1000));
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure mSurfaceWidth = " + surfaceWidth + " mSurfaceHeight = " + surfaceHeight);
        // Once both sizes are nonzero the view takes exactly that size and ignores the parent's
        // measure specs.
        if (surfaceHeight != 0 && surfaceWidth != 0) {
            setMeasuredDimension(surfaceWidth, surfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /**
     * 移除视频处理滤镜；<br/>
     * 再次使用时需要重新添加。
     *
     * @param filter 需要移除的滤镜
     */
    public void removeGPUImageFilter(final GPUImageFilter filter) {
        // currentFilter is cleared at once on the caller's thread so a later surface recreation
        // does not re-apply the removed filter; the removal itself runs now or on the next frame.
        if (currentFilter == filter) {
            currentFilter = null;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != frameRenderUnit) {
                    frameRenderUnit.removeFilter(0, filter);
                    requestRender();
                }
            }
        };

        if (null != frameRenderUnit) {
            runnable.run();
        } else {
            queueDrawTask(runnable);
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    /**
     * 设置 module 翻转
     *
     * @param horizontal 是否水平翻转
     * @param vertical   是否垂直翻转
     */
    public void setFlip(final boolean horizontal, final boolean vertical) {
        // Unlike the filter tasks, this one does not re-queue: if the unit is still null when it
        // runs, it only logs a warning.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (frameRenderUnit != null) {
                    frameRenderUnit.setFlip(rotation, horizontal, vertical);
                } else {
                    CodeLogProxy.getInstance().logWarning(DPVideoBaseView.class, "frame render unit is null");
                }
            }
        };

        if (frameRenderUnit == null) {
            queueDrawTask(runnable);
        } else {
            runnable.run();
        }
    }

    public void animateFilterValue(float start, float end, long duration) {
        // Update callbacks arrive on the thread that started the animator, not on the GL thread;
        // each one casts the first filter of filterGroup to GPUImageExtTexFilter and sets the
        // animated value.
        final ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                ((GPUImageExtTexFilter) filterGroup.getFilters().get(0)).setFilterValue(value);
            }
        });
        animator.start();
    }

    /**
     * All three methods are called on the GL thread: onSurfaceReady at the end of
     * onSurfaceCreated, onSizeChanged from onSurfaceChanged, and onFrameDrawn on every frame just
     * before drawing.
     */
    public interface SurfaceCallback {
        void onSizeChanged(int width, int height);

        void onFrameDrawn();

        void onSurfaceReady(int width, int height);
    }
}
