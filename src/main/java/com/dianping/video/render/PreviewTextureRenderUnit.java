/*
 * Draws a preview texture through a filter chain that can be rebuilt, then overlays a sticker on
 * it. Public methods change the filters list under its lock and queue a task. render runs the
 * queued tasks first, so group and sticker filters are created and destroyed on the thread that
 * calls render. setBaseFilter inserts at the front of the list and setPreviewFilter appends at the
 * end at the time of the call. The chain is drawn in list order, and the sticker is blended on
 * top.
 */
package com.dianping.video.render;

import android.opengl.GLES20;

import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.videofilter.sticker.GPUImageStickerFilter;
import com.dianping.video.videofilter.sticker.StickerInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 类说明：预览的绘制+贴纸效果
 */
public class PreviewTextureRenderUnit {

    private FloatBuffer texCoordBuffer;
    private FloatBuffer flippedTexCoordBuffer;
    private FloatBuffer vertexBuffer;

    private int width;
    private int height;

    /**
     * Guarded by its own monitor, because the public methods change it while rebuildFilterGroup
     * reads it.
     */
    private List<GPUImageFilter> filters;

    private GPUImageFilter baseFilter;

    private GPUImageFilter previewFilter;

    private StickerInfo stickerInfo;

    private GPUImageStickerFilter stickerFilter;

    private GPUImageFilterGroupNew filterGroup;

    /**
     * front picks the texture-coordinate flip for the filter chain. The sticker's buffer uses the
     * opposite flag.
     */
    public PreviewTextureRenderUnit(int w, int h, boolean front){
        height = h;
        width = w;

        filters = new ArrayList<>();

        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, front);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCords).position(0);

        float[] flippedTextureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, !front);
        flippedTexCoordBuffer = ByteBuffer.allocateDirect(flippedTextureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTexCoordBuffer.put(flippedTextureCords).position(0);

        float[] cube = TemplateConstant.FULL_SCREEN_VERTICES;
        vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(cube).position(0);
    }

    /**
     * Destroys the old group and builds a new one from the list as it stands, copied in order
     * under the lock. An empty list gets a pass-through GPUImageFilter, so onDraw always has a
     * stage.
     */
    private void rebuildFilterGroup() {
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        filterGroup = new GPUImageFilterGroupNew();

        filterGroup.setOffscreen(false);

        filterGroup.setUseFrameBuffer(true);

        synchronized (filters) {
            for (GPUImageFilter f : filters){
                filterGroup.addFilter(f);
            }
        }

        if (filterGroup.getFilters().size() == 0) {
            filterGroup.addFilter(new GPUImageFilter());
        }

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        filterGroup.onOutputSizeChanged(width, height);
    }

    /**
     * Rebuilt from the current stickerInfo, with the previous sticker filter destroyed first.
     */
    private void createStickerFilter() {
        if (stickerFilter != null) {
            stickerFilter.destroy();
        }
        stickerFilter = new GPUImageStickerFilter(stickerInfo);
        stickerFilter.init();
        stickerFilter.onOutputSizeChanged(width, height);
    }

    // 待在渲染时执行的任务
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Drains the queue in FIFO order. Several changes made between frames therefore rebuild the
     * group several times in sequence.
     */
    private void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                Runnable task = pendingTasks.poll();
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    public void addFilter(final GPUImageFilter filter) {
        synchronized (filters) {
            filters.add(filter);
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                rebuildFilterGroup();
            }
        });
    }

    /** The filter drawn first (the video's own filter); replaces the previous one, null removes it. */
    public void setBaseFilter(GPUImageFilter filter) {
        // The old base filter is removed before the new one goes in at index 0; passing null only
        // removes it.
        synchronized (filters) {
            filters.remove(baseFilter);
            baseFilter = filter;
            if (filter != null) {
                filters.add(0, filter);
            }
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                rebuildFilterGroup();
            }
        });
    }

    /** The filter drawn last (the one being previewed); replaces the previous one, null removes it. */
    public void setPreviewFilter(GPUImageFilter filter) {
        synchronized (filters) {
            // The old preview filter is removed before the new one is appended, so it lands after
            // any filters already in the list.
            filters.remove(previewFilter);
            previewFilter = filter;
            if (filter != null) {
                filters.add(filter);
            }
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                rebuildFilterGroup();
            }
        });
    }

    /**
     * Only the group and sticker filter are destroyed; the filters list and queued tasks are left
     * as they are.
     */
    public void release(){
        if (filterGroup != null) {
            filterGroup.destroy();
        }

        if (stickerFilter != null) {
            stickerFilter.destroy();
        }
    }

    /**
     * After clearing, the next rebuild falls back to a single pass-through filter.
     */
    public void clearFilters() {
        synchronized (filters) {
            filters.clear();
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                rebuildFilterGroup();
            }
        });
    }

    public void removeFilter(final GPUImageFilter filter) {
        synchronized (filters) {
            filters.remove(filter);
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                rebuildFilterGroup();
            }
        });
    }

    /**
     * Order per frame: apply queued changes, clear to opaque black, build the group if none
     * exists, draw the chain, then overlay the sticker.
     */
    public void render(int textureId){
        runPendingTasks();

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (filterGroup == null) {
            rebuildFilterGroup();
        }
        filterGroup.onDraw(textureId, vertexBuffer, texCoordBuffer);

        if (stickerFilter != null) {
            // 贴纸的透明相关
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA gives result = src + dst × (1 − srcAlpha). A
            // sticker pixel with alpha 0.5 and colour c over background d yields c + 0.5d.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            stickerFilter.drawSticker(flippedTexCoordBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * This shares the lock with runPendingTasks, so a task posted from another thread during a
     * drain waits and runs on the next render.
     */
    protected void postTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    /**
     * The info is stored at once, but the sticker filter is only built on the next render.
     */
    public void setStickerInfo(StickerInfo info){
        stickerInfo = info;
        postTask(new Runnable() {
            @Override
            public void run() {
                createStickerFilter();
            }
        });
    }
}
