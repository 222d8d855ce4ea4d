/*
 * Shows a static bitmap with an animated effect driven by a decoded video, all drawn on the GL
 * thread. setFilter starts an InitVideoDecodeTask at once, or parks it in pendingTask until the
 * view is attached, the surface is ready and, when considerUserVisible is set, the user is marked
 * visible. The task builds a VideoDecoder whose callbacks create the effect render unit and hand
 * over textures, while frameRunnable ticks the decoder about every 33 ms. onDrawFrame copies the
 * bitmap offscreen, blends it with the video frame and draws through filterGroup. releaseResources
 * stops the loop and re-parks the task for a later restart.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGLConfig;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.dianping.video.constant.VertexCoordinates;
import com.dianping.video.render.EffectTextureRenderUnit;
import com.dianping.video.render.RenderData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.decoder.MediaDecoder;
import com.dianping.video.template.decoder.VideoDecoder;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.ImageDynamicEffectFilter;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.view.DPGPUImageView;
import com.sankuai.android.jarvis.Jarvis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeacockImageView extends DPGPUImageView implements MediaDecoder.IMediaDecoderListener {
    static final String TAG9 = "PeacockImageView";
    /**
     * Target gap between decode ticks in microseconds: 1,000,000 / 33333 gives about 30 ticks per
     * second.
     */
    private static final int FRAME_INTERVAL_US = 33333;
    /**
     * Lower bound on the next tick's delay, so even a slow decode leaves at least 5 ms before the
     * next tick.
     */
    private static final int MIN_INTERVAL_US = 5000;
    /**
     * Handle for the next scheduled frameRunnable, kept so scheduleFrame and releaseResources can
     * cancel it.
     */
    private ScheduledFuture<?> frameFuture;

    /**
     * Single thread used only for timing; each tick hands the actual decode to the GL thread
     * through queueEvent. It is shut down by destroy.
     */
    private ScheduledExecutorService frameExecutor =
            Jarvis.newSingleThreadScheduledExecutor("dynamic-frame");

    private RenderData renderData;
    private ImageDynamicEffectFilter effectFilter;

    private VideoDecoder videoDecoder;

    /**
     * Texture id most recently delivered by the decoder through onTextureReady; onDrawFrame passes
     * it to the effect unit as the video input.
     */
    private int textureId2;

    /**
     * Vertex and texture coordinates for the final filterGroup pass, rebuilt in onSurfaceCreated;
     * the bitmap pass uses the inherited vertexBuffer and textureBuffer instead.
     */
    private FloatBuffer vertexBuffer2;
    private FloatBuffer textureCoordBuffer;
    /**
     * Offscreen pass that copies the bitmap texture into an output texture at surface size; the
     * two size fields record the size it was last set up for.
     */
    private GPUImageFilterGroupNew filterGroup2;
    private int filterGroup2Width;
    private int filterGroup2Height;
    private EffectTextureRenderUnit effectRenderUnit;

    /**
     * Task for the current effect filter; releaseResources puts it back into pendingTask so a
     * later attach or surface event can restart decoding.
     */
    private InitVideoDecodeTask initTask;

    private OnDrawFrameCallback drawFrameCallback;

    public interface OnDrawFrameCallback {
        void onDrawFrame();
    }

    public PeacockImageView(Context context) {
        super(context);
    }

    public PeacockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        // Stops any decoder and frame loop left from the previous filter before the new one is
        // applied.
        releaseResources(false);

        if (filter instanceof ImageDynamicEffectFilter) {
            effectFilter = (ImageDynamicEffectFilter) filter;
            initTask = new InitVideoDecodeTask(effectFilter);

            // The same three conditions are checked by onAttachedToWindow, onSurfaceReady and
            // markUserVisible; if any is missing the task waits in pendingTask for one of those
            // events.
            if (isAttachedToWindow() && surfaceReady && (userVisible || !considerUserVisible)) {
                initTask.run();
                pendingTask = null;
            } else {
                pendingTask = initTask;
            }

            // The effect filter is kept here rather than passed to the base view.
            super.setFilter(null);
        } else {
            super.setFilter(filter);

            // A plain filter drops all effect state, so no parked task can start a decoder later.
            effectFilter = null;
            initTask = null;
            pendingTask = null;
        }
    }

    @Override
    public void onDrawFrame() {
        // Nothing is drawn, not even a clear, until a bitmap has been loaded.
        if (bitmap == null) {
            return;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        runPendingTasks();

        // Built lazily on the GL thread at the first frame, and resized whenever the surface
        // size changes.
        if (filterGroup2 == null) {
            filterGroup2 = new GPUImageFilterGroupNew();
            filterGroup2.addFilter(new GPUImageFilter());
            filterGroup2.setRenderToTexture(true);
            filterGroup2.init();
            // -1 never matches a real surface width, forcing the size setup below on the first
            // frame after the group is built.
            filterGroup2Width = -1;
        }
        if (filterGroup2Width != getSurfaceWidth() || filterGroup2Height != getSurfaceHeight()) {
            filterGroup2Width = getSurfaceWidth();
            filterGroup2Height = getSurfaceHeight();
            filterGroup2.onOutputSizeChanged(filterGroup2Width, filterGroup2Height);
        }

        // render bitmap
        filterGroup2.draw(
                textureId,
                vertexBuffer,
                textureBuffer
        );
        // From here textureNeedDraw is what the final pass shows: the bitmap copy, replaced by the
        // blended result once an effect unit exists.
        int textureNeedDraw = filterGroup2.getOutputTexture();

        // render dynamic effects
        EffectTextureRenderUnit currentRenderUnit = effectRenderUnit;
        if (currentRenderUnit != null) {
            // Combines the latest decoder texture with the bitmap texture; before the first
            // onTextureReady, textureId2 is still 0.
            textureNeedDraw = currentRenderUnit.render(textureId2, textureNeedDraw);
        }

        // render all
        GPUImageFilterGroup currentFilterGroup = filterGroup;
        if (currentFilterGroup != null) {
            currentFilterGroup.onDraw(
                    textureNeedDraw,
                    vertexBuffer2,
                    textureCoordBuffer
            );
        }

        // Lets a caller react after each frame has been drawn.
        OnDrawFrameCallback currentDrawFrameCallback = drawFrameCallback;
        if (currentDrawFrameCallback != null) {
            currentDrawFrameCallback.onDrawFrame();
        }
    }

    @Override
    public void onFormatChanged(String tag, MediaFormat mediaFormat) {

    }

    @Override
    public void onTextureReady(String tag, int textureId, long timestamp) {
        // Only the id is stored; the draw that requestRender asks for picks it up in onDrawFrame.
        this.textureId2 = textureId;
        requestRender();
    }

    @Override
    public void onStreamInfo(String tag, int width, int height, int rotation, int frameRate, long startPts, long totalFrames) {
        // The stream size goes into renderData before the render unit is built from it.
        renderData.width = width;
        renderData.height = height;

        EffectTextureRenderUnit currentRenderUnit = effectRenderUnit;

        // A new stream replaces any previous unit, releasing the old one first.
        if (currentRenderUnit != null) {
            currentRenderUnit.release();
        }

        effectRenderUnit = new EffectTextureRenderUnit(
                renderData,
                getSurfaceWidth(),
                getSurfaceHeight()
        );

        effectRenderUnit.updateFilters(true);
    }

    @Override
    public void onFinished(String tag) {
        // The next frameRunnable tick sees this, seeks the decoder back to 0 and so loops the
        // video.
        seekPending = true;
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        super.onSurfaceCreated(config);

        // GL objects from a previous context are gone; rebuild on the next frame.
        filterGroup2 = null;

        float[] vertices = VertexCoordinates.CUBE;
        // 4 bytes per float; GLES reads vertex data from direct buffers in native byte order.
        vertexBuffer2 = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer2.put(vertices).position(0);

        float[] texCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        textureCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureCoordBuffer.put(texCoords).position(0);
    }

    /**
     * Either argument releases the decoder and frame loop and re-parks the init task; true also
     * clears surfaceReady and false clears userVisible, so the task then waits for onSurfaceReady
     * or markUserVisible respectively.
     */
    public void setVisibilityState(boolean visibility) {
        if (visibility) {
            surfaceReady = false;
        } else {
            userVisible = false;
        }

        releaseResources(false);
    }

    /**
     * Returns this so calls can be chained.
     */
    public PeacockImageView setOnDrawFrameCallback(OnDrawFrameCallback callback) {
        this.drawFrameCallback = callback;
        return this;
    }

    /**
     * Carries the filter it was created for, so a run arriving after a newer setFilter can tell it
     * is stale.
     */
    private class InitVideoDecodeTask implements Runnable {
        ImageDynamicEffectFilter filter;

        public InitVideoDecodeTask(ImageDynamicEffectFilter filter) {
            this.filter = filter;
        }

        @Override
        public void run() {
            // Set before queueing so releaseResources, which clears it under lock, can cancel a
            // run that has not reached the GL thread yet.
            initRequested = true;

            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // releaseResources ran after this task was queued.
                        if (!initRequested) {
                            return;
                        }

                        // 只有最新一次 setFilter 的任务才能执行。
                        if (effectFilter != filter) {
                            return;
                        }

                        // A fresh RenderData per start, since releaseResources nulls the old one.
                        renderData = new RenderData();
                        renderData.effectConfig = filter.getEffectConfig();
                        renderData.effectResource = filter.getEffectResource();

                        try {
                            videoDecoder = new VideoDecoder(
                                    filter.getVideoPath(),
                                    "image"
                            );
                            videoDecoder.setListener(PeacockImageView.this);
                            // prepare can throw TemplateProcessException; the decoder is then
                            // released and no frame loop starts.
                            videoDecoder.prepare();

                            // The decode loop starts only once the decoder is prepared.
                            scheduleFrame();
                        } catch (TemplateProcessException e) {
                            if (videoDecoder != null) {
                                videoDecoder.release();
                                videoDecoder = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * One decode tick: scheduled on frameExecutor, it queues the work onto the GL thread and
     * reschedules itself from there while running is true and a decoder exists.
     */
    Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A finished stream is rewound before decoding, so playback loops.
                    if (seekPending) {
                        seekPending = false;
                        if (videoDecoder != null) {
                            videoDecoder.seekTo(0L);
                        }
                    }

                    long frameStart = SystemClock.uptimeMillis();
                    // Decode errors are printed and the loop carries on with the next tick.
                    try {
                        if (videoDecoder != null) {
                            videoDecoder.decodeNextFrame();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long frameEnd = SystemClock.uptimeMillis();

                    // Subtracts the decode time, converted from ms to µs. Example: a 10 ms decode
                    // gives 33333 - 10000 = 23333 µs; a 30 ms decode gives 3333, raised to 5000
                    // below.
                    long nextDelayUs = FRAME_INTERVAL_US - ((frameEnd - frameStart) * 1000);

                    if (nextDelayUs < MIN_INTERVAL_US) {
                        nextDelayUs = MIN_INTERVAL_US;
                    }

                    // If the stream finished during this tick, the next one runs at once so the
                    // rewind is not delayed a whole interval.
                    long finalDelayUs = seekPending ? 0 : nextDelayUs;

                    // releaseResources clears running, so the chain ends after the tick already in
                    // progress.
                    if (running && videoDecoder != null) {
                        frameFuture = frameExecutor.schedule(
                                frameRunnable,
                                finalDelayUs,
                                TimeUnit.MICROSECONDS
                        );
                    }
                }
            });
        }
    };


    @Override
    public void loadBitmap(Bitmap bitmap, boolean isParsingGIF) {
        super.loadBitmap(bitmap, isParsingGIF);
    }

    /**
     * Written by scheduleFrame and releaseResources and read on the GL thread in frameRunnable,
     * hence volatile.
     */
    private volatile boolean running = false;
    /**
     * Set by onFinished and consumed by the next frameRunnable tick.
     */
    private boolean seekPending = false;
    /**
     * Start conditions for the init task: surfaceReady comes from onSurfaceReady, userVisible from
     * markUserVisible, and userVisible only matters when considerUserVisible is true.
     */
    private boolean surfaceReady = false;
    private boolean userVisible = false;
    private boolean considerUserVisible = false;

    /**
     * Guards the init run on the GL thread against releaseResources, so renderData and the flags
     * are not cleared halfway through decoder setup.
     */
    Object lock = new Object();
    volatile boolean initRequested = false;

    public void setConsiderUserVisible(boolean considerUserVisible) {
        this.considerUserVisible = considerUserVisible;
    }

    /**
     * Cancels any earlier schedule so only one tick chain runs, then starts the first tick one
     * interval from now.
     */
    void scheduleFrame() {
        if (frameFuture != null) {
            frameFuture.cancel(true);
            frameFuture = null;
        }

        running = true;

        frameFuture = frameExecutor.schedule(
                frameRunnable,
                FRAME_INTERVAL_US,
                TimeUnit.MICROSECONDS
        );
    }

    void releaseResources(boolean destroyThread) {
        synchronized (lock) {
            // Clearing initRequested makes any queued init run return without creating a decoder.
            renderData = null;

            running = false;
            initRequested = false;

            // Re-parks the current init task so attach, surface or visibility events can restart
            // it; setFilter overrides this right after its own call.
            pendingTask = initTask;
        }

        // cancel(true) also interrupts a tick running on frameExecutor; a tick already queued on
        // the GL thread still runs but finds running false and does not reschedule.
        if (frameFuture != null) {
            frameFuture.cancel(true);

            frameFuture = null;
        }

        if (videoDecoder != null) {
            // stop happens right away on the calling thread; release waits for the GL thread,
            // where the render unit's GL objects live.
            videoDecoder.stop();
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (effectRenderUnit != null) {
                    effectRenderUnit.release();
                    effectRenderUnit = null;
                }

                if (videoDecoder != null) {
                    videoDecoder.release();
                    videoDecoder = null;
                }
            }
        });

        // Only destroy shuts the executor down; a shut-down executor rejects new schedules, so
        // playback cannot restart afterwards.
        if (destroyThread) {
            frameExecutor.shutdown();
        }
    }

    public void destroy() {
        releaseResources(true);
    }

    private InitVideoDecodeTask pendingTask;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching starts a parked task only if the surface is ready and the visibility rule is
        // met.
        InitVideoDecodeTask task = pendingTask;

        if (task != null && surfaceReady && (userVisible || !considerUserVisible)) {
            task.run();
            pendingTask = null;
        }
    }

    /**
     * Marks the view as seen and starts a parked task if attachment and surface readiness already
     * hold.
     */
    public void markUserVisible() {
        userVisible = true;

        if (pendingTask != null && isAttachedToWindow() && surfaceReady) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops decoding and parks the task, so reattaching with a ready surface
        // restarts it.
        releaseResources(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();

        // Surface readiness is the third start condition; a parked task starts here if the view is
        // attached and the visibility rule is met.
        surfaceReady = true;

        if (pendingTask != null && isAttachedToWindow() && (userVisible || !considerUserVisible)) {
            pendingTask.run();
            pendingTask = null;
        }
    }
}
