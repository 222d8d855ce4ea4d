/*
 * Renders a template's frames offscreen on a worker thread and hands each one back as a Bitmap
 * with its time. Callers set the target size and callback, call start2 to launch the thread, then
 * prepare with a model, which moves the shared state to prepare. The render thread builds a
 * VideoProcessor, steps through the timeline, reads each rendered frame back and posts it to a
 * Handler. That Handler calls onFrameReady on the constructing thread's Looper, then onFinished
 * once the pass ends. The state field and lock are shared between caller methods and the render
 * thread, and stop ends the loop.
 */
package com.dianping.video.template.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.template.utils.EGLHelper;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class TemplateFrameSyncCreator {
    /**
     * IDLE and WAIT share value 0, and READY and RUNNING share value 1, so the render loop's
     * switch only distinguishes 0, 1, 2, 3 and anything else.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE = 3;
    private static final int STATE_WAIT = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_RUNNING = 1;

    private CallBackHandler handler = new CallBackHandler(this);
    private EGLHelper eglHelper;

    private IntBuffer pixelBuffer;
    /**
     * Volatile because the render thread polls it in both its outer loop and its frame loop while
     * callers set it from stop.
     */
    private volatile boolean stopped = false;
    private PreviewTextureRenderUnit renderUnit;
    /**
     * Written under lock by prepare, resume and stop, and advanced by the render thread itself
     * from prepare to running to done.
     */
    private int state = STATE_WAIT;
    private final Object lock = new Object();

    //创建帧需要的参数
    private TemplateModel templateModel;
    private long startTime;
    private long frameInterval;
    private VideoProcessor processor;
    private int width;
    private int height;
    private int targetWidth;
    private int targetHeight;
    private OnFrameCallBack callBack;

    public TemplateFrameSyncCreator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Blocks at most once on the lock, and only if the state still equals the given value; any
     * notify from stop, resume or prepare wakes it so the loop re-reads the state.
     */
    private void waitForState(int state) {
        synchronized (lock) {
            try {
                if (this.state == state) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the render thread after its loop exits, since the EGL context and render unit belong
     * to that thread.
     */
    private void release() {
        eglHelper.release();
        pixelBuffer = null;
        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }
    }


    /**
     * Copies the current framebuffer of width by height RGBA pixels into the reusable pixelBuffer,
     * then into a new ARGB_8888 Bitmap through the buffer's backing array.
     */
    private Bitmap readFrame() {
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if(bmp!=null) {
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixelBuffer.array()));
        }
        return bmp;
    }

    private void initEgl() {
        // Scales the source size up or down by the larger of the two target ratios, so both sides
        // reach at least the target, then drops each to an even number. Example: 10x30 with a 25x?
        // target gives scale 2.5, so 25x75, then 24x74.
        float widthScale = targetWidth / (float) width;
        float heightScale = targetHeight / (float) height;
        float scale = Math.max(widthScale, heightScale);
        width = (int) (width * scale);
        height = (int) (height * scale);
        width = width % 2 == 0 ? width : width - 1;
        height = height % 2 == 0 ? height : height - 1;
        eglHelper = new EGLHelper(width, height);
        eglHelper.makeCurrent();
        pixelBuffer = IntBuffer.allocate(width * height);
    }

    /**
     * The state of 100 matches no case, so the loop just re-checks stopped and exits; notify wakes
     * a thread parked in waitForState.
     */
    public void stop() {
        stopped = true;
        synchronized (lock) {
            state = 100;//置成一个极端值，停止线程
            lock.notify();
        }
    }

    /**
     * Puts the loop into the done case, which posts onFinished again and then waits.
     */
    public void resume() {
        synchronized (lock) {
            state = STATE_DONE;
            lock.notify();
        }
    }

    /**
     * Ignored when the same model instance is passed again or when its materials are not
     * accessible in workSpaceDir; otherwise it records the frame range and wakes the render thread
     * into the prepare case.
     */
    public void prepare(TemplateModel templateModel, long startTime, long frameInterval , String workSpaceDir){
        if(this.templateModel != templateModel) {
            if(TemplateConstant.areMaterialsAccessible(TemplateRenderUtils.appContext, templateModel, workSpaceDir)) {
                TemplateRenderUtils.setMaterialPath(workSpaceDir);
                this.templateModel = templateModel;
                this.startTime = startTime;
                this.frameInterval = frameInterval;
                synchronized (lock) {
                    state = STATE_PREPARE;
                    lock.notify();
                }
            }
        }
    }

    public void setTargetSize(int width, int height) {
        this.targetHeight = height;
        this.targetWidth = width;
    }

    /**
     * Must be called after setTargetSize, because initEgl on the new thread reads the target size
     * to choose the render size.
     */
    public void start2() {
        //render here
        Thread thread = Jarvis.newThread("frame_create", renderTask);
        thread.start();
    }

    public void setCallBack(OnFrameCallBack callBack) {
        this.callBack = callBack;
    }

    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            try {
                initEgl();
                while (!stopped) {
                    switch (state) {
                        case STATE_IDLE:
                            waitForState(STATE_WAIT);
                            break;
                        case STATE_RUNNING:
                            try {
                                long time = startTime;
                                // Time is inclusive of the duration. Example: start 0, duration
                                // 1000, interval 500 gives frames at 0, 500 and 1000.
                                while (time <= templateModel.getDuration() && state == STATE_RUNNING && !stopped) {
                                    // The frame time is multiplied by 1000 before seeking the
                                    // processor.
                                    processor.seekTo(time * 1000);
                                    int texId = processor.getOutputTextureId();
                                    if (renderUnit == null) {
                                        renderUnit = new PreviewTextureRenderUnit(width, height, false);
                                    }
                                    renderUnit.render(texId);
                                    Message message = new Message();
                                    message.obj = readFrame();
                                    message.what = 0;
                                    message.arg1 = (int) time;
                                    // If prepare or stop changed the state during rendering, the
                                    // frame just read is not posted and the pass ends.
                                    if (state == STATE_RUNNING && !stopped) {
                                        handler.sendMessage(message);
                                    } else {
                                        break;
                                    }
                                    time += frameInterval;
                                }
                            } catch (Throwable e) {
                                CodeLogProxy.getInstance().logInfo(TemplateFrameSyncCreator.class, "getTemplateFrame error ", "error message = " + CommonUtil.stackTraceToString(e));
                                e.printStackTrace();
                            }
                            // The processor is released whether the pass completed or threw.
                            try {
                                if (processor != null) {
                                    processor.release();
                                }
                            } catch (Throwable e) {
                                CodeLogProxy.getInstance().logInfo(TemplateFrameSyncCreator.class, "getTemplateFrame error ", "error message = " + CommonUtil.stackTraceToString(e));
                                e.printStackTrace();
                            }
                            // Only a pass that was not interrupted moves to done; a prepare during
                            // the pass leaves the state at prepare so the next loop iteration
                            // builds a new processor.
                            if (state == STATE_RUNNING) {
                                state = STATE_DONE;
                            }
                            break;
                        case STATE_DONE:
                            handler.sendEmptyMessage(1);
                            waitForState(STATE_DONE);
                            break;
                        case STATE_PREPARE:
                            TemplateModel model;
                            // The model is read under the lock because prepare may replace it from
                            // another thread while the processor is built.
                            synchronized (lock) {
                                model = templateModel;
                            }
                            for (VideoTrackSegment seg : model.getVideoSegments()) {
                                // Lays out each video segment for the scaled render size chosen in
                                // initEgl.
                                seg.setLayout(seg.getFillMode(),width,height);
                            }
                            processor = new VideoProcessor.VideoProcessorBuilder().
                                    setSize(width, height).
                                    setTotalDuration(model.getDuration() + model.getFrameRate()).
                                    setVideoSegments(model.getVideoSegments()).
                                    setEffectSegments(model.getEffectSegments()).
                                    setStickerSegments(model.getStickerSegments()).
                                    setVideoOverlaySegments(model.getVideoOverlaySegments()).
                                    setTextureEffectSegments(model.getTextureEffectSegments())
                                    .setRealTime(false)
                                    .build();
                            // If prepare supplied a different model meanwhile, this processor is
                            // dropped and the still-prepare state makes the next iteration rebuild
                            // it; if stop changed the state, the processor is kept unreleased
                            // here.
                            synchronized (lock) {
                                if (state == STATE_PREPARE && templateModel == model) {
                                    state = STATE_RUNNING;
                                } else if (state == STATE_PREPARE) {
                                    processor.release();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                CodeLogProxy.getInstance().logInfo(TemplateFrameSyncCreator.class, "getTemplateFrame error ", "error" + CommonUtil.stackTraceToString(e));
            }
            // Runs even after an exception ends the loop, so the EGL and render resources are
            // freed on this thread.
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface OnFrameCallBack {
        void onFrameReady(Bitmap frame, int time);

        void onFinished();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the creator, so
     * callbacks run there. It holds the creator weakly, so queued messages do not keep it
     * reachable.
     */
    private static class CallBackHandler extends Handler {
        private WeakReference<TemplateFrameSyncCreator> creatorRef;

        CallBackHandler(TemplateFrameSyncCreator delegate) {
            super();
            this.creatorRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            TemplateFrameSyncCreator creator = creatorRef.get();
            // Messages are dropped if the creator was collected or no callback is set; what 0
            // carries the Bitmap and its frame time, and what 1 signals the end of a pass.
            if (creator != null && creator.callBack != null) {
                switch (msg.what) {
                    case 0:
                        creator.callBack.onFrameReady((Bitmap) msg.obj, msg.arg1);
                        break;
                    case 1:
                        creator.callBack.onFinished();
                        break;
                }
            }
        }
    }
}
