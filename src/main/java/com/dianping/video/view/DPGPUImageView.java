/*
 * Shows a bitmap through a GPUImage filter chain on an EGL texture view. In fit mode it sizes
 * itself to the cropped bitmap; in fill mode it fills the view width and trims the overflow in
 * texture space. Setters queue GL work with runOnDraw, and onDrawFrame drains that queue first, so
 * texture uploads, filter rebuilds and vertex-buffer writes happen inside the draw callback. Crop
 * and rotation move the quad's vertex coordinates, while fill-mode trimming rewrites the texture
 * coordinates. updateViewSize and updateCropLayout store the layout size in surfaceWidth and
 * surfaceHeight and post a relayout to the UI thread; onMeasure then reports that size.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLConfig;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class DPGPUImageView extends EGL14TextureView implements EGL14TextureView.Renderer {

    private static final String TAG = DPGPUImageView.class.getSimpleName();
    /**
     * Full-screen quad in normalized device coordinates, ordered bottom-left, bottom-right,
     * top-left, top-right. vertexCoords starts as a copy and is rewritten by crop and rotation.
     */
    private static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

    };
    protected Bitmap bitmap;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    protected GPUImageFilter filter = null;
    protected GPUImageFilterGroup filterGroup;
    /**
     * -1 means no texture is loaded; onGLRelease and loadBitmap reset it before another is
     * created.
     */
    protected int textureId = -1;
    protected Rotation rotation = Rotation.NORMAL;
    // 最大宽高
    private int surfaceWidth;
    private int surfaceHeight;
    // 位图宽高
    private int bitmapWidth;
    private int bitmapHeight;
    // 裁剪宽高
    private int cropWidth;
    private int cropHeight;
    /**
     * Set by setLayoutSize; zero means the measured size is used.
     */
    private int viewHeight;
    private int viewWidth;


    /**
     * False fits the whole crop inside the view; true fills the view width and trims any height
     * overflow.
     */
    private boolean fillMode = false;
    /**
     * Guarded by its own monitor; runOnDraw fills it and runPendingTasks drains it.
     */
    private Queue<Runnable> pendingTasks = new LinkedList<>();
    private final float[] vertexCoords = CUBE_VERTICES.clone();

    /**
     * Absolute angle already applied to vertexCoords, so rotate2 only turns by the difference.
     */
    private float rotationDegree = 0;// 0 - 360

    public DPGPUImageView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(0);
    }

    public DPGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(0);
    }

    /**
     * Frees the filter group and the texture; resetting textureId keeps loadBitmap's queued task
     * from deleting the same name again.
     */
    @Override
    protected void onGLRelease() {
        bitmap = null;
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    /**
     * Moves a 0/1 texture coordinate inward: 0 becomes flip and any nonzero value becomes 1 -
     * flip, so flip 0.1 turns the range 0..1 into 0.1..0.9.
     */
    private float flipCoordinate(float source, float flip) {
        return source != 0 ? 1 - flip : flip;
    }

    /**
     * 将顶点坐标旋转到目标角度
     *
     * @param targetDegree 目标角度
     */
    public void rotate2(float targetDegree) {
        // The stored angle is already in vertexCoords, so only the difference is applied; going
        // from 90 to 180 turns 90 more.
        float realDegree = (targetDegree - rotationDegree);
        CodeLogProxy.getInstance().logWarning(DPGPUImageView.class, "rotate() called with: targetDegree = [" + targetDegree + "],realDegree:" + realDegree);
        // Converts degrees to radians.
        double angle = realDegree * 0.017453292F;
        for (int i = 0; i < vertexCoords.length; i += 2) {
            float x = vertexCoords[i];
            float y = vertexCoords[i + 1];
            // Rotates each pair clockwise by the angle; at 90 degrees, (1, -1) becomes (-1, -1).
            vertexCoords[i] = (float) (x * Math.cos(angle) + y * Math.sin(angle));
            vertexCoords[i + 1] = (float) (-x * Math.sin(angle) + y * Math.cos(angle));
        }

        queueVertexUpdate();

        rotationDegree = targetDegree;
    }

    private void queueVertexUpdate() {
        // Copied so that edits to vertexCoords made before the task runs do not change what this
        // task uploads. If the buffer is not built yet, the task does nothing, and
        // initVertexBuffer later reads vertexCoords directly.
        final float[] coords = vertexCoords.clone();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (vertexBuffer != null) {
                    vertexBuffer.put(coords).position(0);
                }
            }
        });
    }

    public void runPendingTasks() {
        // The lock is held while tasks run, so runOnDraw on another thread waits until the queue
        // is drained. Tasks queued by a running task on this thread run in the same pass.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.poll().run();
            }
        }
    }

    /**
     * 按裁剪区域的宽高比计算 surface 尺寸
     */
    private void updateViewSize() {
        if (fillMode) {
            updateCropLayout();
            return;
        }
        // Restores unclipped texture coordinates, undoing any fill-mode trim.
        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        }
        if (bitmapWidth == 0 || bitmapHeight == 0) {// bitmap 外部回收
            return;
        }
        // Values from setLayoutSize take precedence over the measured size.
        int videoViewWidth = viewWidth == 0 ? getMeasuredWidth() : viewWidth;
        int videoViewHeight = viewHeight == 0 ? getMeasuredHeight() : viewHeight;
        int tmpCropWidth = cropWidth == 0 ? bitmapWidth : cropWidth;// 裁剪宽高
        int tmpCropHeight = cropHeight == 0 ? bitmapHeight : cropHeight;
        //1. 存在一比一的情况

        float videoRatio = tmpCropHeight * 1.0f / tmpCropWidth;// 宽高
        float viewRatio = videoViewHeight * 1.0f / videoViewWidth;// 宽高
        int finalSurfaceWidth = videoViewWidth;
        int finalSurfaceHeight = videoViewHeight;
        // Example: a 1080x1920 view and a 1000x500 crop give videoRatio 0.5 and viewRatio about
        // 1.78, so the else branch keeps width 1080 and sets height 540. A 500x2000 crop gives
        // ratio 4, and the first branch sets width 1920 / 4 = 480.
        if (viewRatio < videoRatio) {
            finalSurfaceWidth = (int) (videoViewHeight / videoRatio);
        } else if (viewRatio == videoRatio) {

        } else {
            finalSurfaceHeight = (int) (1.0f * videoRatio * videoViewWidth);
        }

        // Skips the relayout when the size is unchanged.
        if (surfaceHeight == finalSurfaceHeight && surfaceWidth == finalSurfaceWidth) {
            return;
        }
        // The stored size drives onMeasure. The relayout is posted to the UI thread because this
        // also runs from onSurfaceCreated, and the context must be an Activity or the cast throws
        // ClassCastException.
        surfaceHeight = finalSurfaceHeight;
        surfaceWidth = finalSurfaceWidth;

        // 触发重新layout
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 填充模式：宽度铺满视图，超出视图高度的部分通过纹理坐标裁掉
     */
    private void updateCropLayout() {
        // The crop fields are not used here; only the bitmap aspect and the view size matter.
        if (bitmapWidth == 0 || bitmapHeight == 0) {// bitmap 外部回收
            return;
        }
        int videoViewWidth = viewWidth == 0 ? getMeasuredWidth() : viewWidth;
        int videoViewHeight = viewHeight == 0 ? getMeasuredHeight() : viewHeight;

        int cropViewWidth = videoViewWidth; // 固定裁剪 view 的宽度

        // (裁剪view宽 / video 宽) = (裁剪video高 / video 高)
        int cropVideoHeight = (int) (bitmapHeight * videoViewWidth * 1.0f / bitmapWidth);

        // Example: a 1000x2000 bitmap in a 1080x1920 view scales to height 2160, taller than the
        // view, so the surface is 1080x1920 and scaleH is 1920 / 2160, about 0.889.
        int cropViewHeight; // 裁剪 view 的高度
        float scaleH;
        if (cropVideoHeight <= videoViewHeight) { // 裁剪后高度小于视图高度
            cropViewHeight = cropVideoHeight;
            scaleH = 1.0f;
        } else { // 裁剪后高度大于视图高度
            cropViewHeight = videoViewHeight;
            scaleH = videoViewHeight * 1.0f / cropVideoHeight;
        }

        if (surfaceWidth != cropViewWidth || surfaceHeight != cropViewHeight) {
            surfaceHeight = cropViewHeight;
            surfaceWidth = cropViewWidth;

            // 触发重新layout
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

        // With scaleH 0.889, top is about 0.056 and the vertical texture range becomes
        // 0.056..0.944, trimming equal bands from both ends. When the image fits, textureBuffer is
        // left as it is.
        if (scaleH != 1) {
            float top = (1 - scaleH) / 2.0f;

            float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
            // 注意纹理旋转 flip 参数的值在 textureBuffer 中的意义，与点坐标的作用不同
            float[] cube = new float[]{
                    flipCoordinate(textureCords[0], 0), flipCoordinate(textureCords[1], top),
                    flipCoordinate(textureCords[2], 0), flipCoordinate(textureCords[3], top),
                    flipCoordinate(textureCords[4], 0), flipCoordinate(textureCords[5], top),
                    flipCoordinate(textureCords[6], 0), flipCoordinate(textureCords[7], top),
            };
            textureBuffer.clear();
            textureBuffer.put(cube).position(0);
        }
    }

    /**
     * A direct buffer in native byte order, four bytes per float, as GLES20 client-side vertex
     * arrays require.
     */
    private void initVertexBuffer() {
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        // Built from the current vertexCoords, so crop and rotation set before the surface existed
        // still apply.
        initVertexBuffer();
        updateViewSize();
        // Queued, so the filter setup runs on the first onDrawFrame with the surface size known at
        // that time.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initFilterGroup(surfaceWidth, surfaceHeight, filter);
            }
        });
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Queued work runs before drawing, so a new texture, filter group or vertex data is used
        // in this same frame; with no filter group, only the clear is shown.
        runPendingTasks();

        if (filterGroup != null) {
            filterGroup.onDraw(textureId, vertexBuffer, textureBuffer);
        }
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Replaces any existing group. A passed group is flattened one level into a fresh group, and a
     * null filter yields a default GPUImageFilter.
     */
    private void initFilterGroup(int outputWidth, int outputHeight, GPUImageFilter newFilter) {
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
        filterGroup = new GPUImageFilterGroup();
        if (newFilter != null) {
            if (!(newFilter instanceof GPUImageFilterGroup)) {
                filterGroup.addFilter(newFilter);
            } else {
                for (GPUImageFilter filter : ((GPUImageFilterGroup) newFilter).getFilters()) {
                    filterGroup.addFilter(filter);
                }
            }
        } else {
            filterGroup.addFilter(new GPUImageFilter());
        }

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        GLES20.glUseProgram(filterGroup.getProgram());
        filterGroup.onOutputSizeChanged(outputWidth, outputHeight);

    }

    /**
     * Kept in a field so a recreated surface rebuilds the same filter. The queued task reads the
     * field when it runs, so after several quick calls each rebuild uses the latest filter.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        filter = newFilter;
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                initFilterGroup(surfaceWidth, surfaceHeight, filter);
            }
        });
    }

    /**
     * 适应、填充模式
     */
    public void setFillMode(boolean fillMode) {
        // Recomputes the layout at once from the current bitmap and view sizes.
        this.fillMode = fillMode;
        updateViewSize();
    }

    public void setBitmap(Bitmap data) {
        loadBitmap(data, true);
    }

    /**
     * The bitmap must not be null, since its size is read immediately. A fresh texture-coordinate
     * buffer is allocated on each call, and reloadTexture only decides whether layout is
     * recomputed. Each queued upload reads the latest bitmap field; on failure the error is logged
     * and textureId stays -1.
     */
    public void loadBitmap(Bitmap data, boolean reloadTexture) {

        bitmap = data;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float[] textureCords = TextureRotationUtil.TEXTURE_NO_ROTATION;

        textureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureCords).position(0);

        if (reloadTexture) {
            updateViewSize();
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                try {
                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }
                    textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
                } catch (Exception e) {
                    CodeLogProxy.getInstance().logVerbose(DPGPUImageView.class, "load bitmap error " + CommonUtil.stackTraceToString(e));
                }
            }
        });
    }

    /**
     * x, y, w and h give the crop rectangle in bitmap pixels, and the quad is sized so that
     * rectangle fills -1..1. Example: a 1000x800 bitmap with x 100, y 200, w 500, h 400 gives left
     * -1.4, right 2.6, bottom 2, top -2, so columns 100..600 land on -1..1 and rows 200..600 on
     * +1..-1.
     */
    public void setCropRotateParams2(int x, int y, int w, int h, double degree) {
        CodeLogProxy.getInstance().logWarning(DPGPUImageView.class, "setCropRotateParams() called with: x = [" + x + "], y = [" + y + "], w = [" + w + "], h = [" + h + "], degree = [" + degree + "]");
        this.cropWidth = w;
        this.cropHeight = h;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float left = -1.0f - x * 2 * 1.0f / w;
        float bottom = 1.0f + y * 2 * 1.0f / h;
        float right = left + bitmapWidth * 2.0f / w;
        float top = bottom - bitmapHeight * 2.0f / h;

        // Same corner order as CUBE_VERTICES, with the pair named top holding the lower y value.
        vertexCoords[0] = left;
        vertexCoords[1] = top;
        vertexCoords[2] = right;
        vertexCoords[3] = top;
        vertexCoords[4] = left;
        vertexCoords[5] = bottom;
        vertexCoords[6] = right;
        vertexCoords[7] = bottom;
        // The coordinates were rebuilt unrotated, so the stored angle is reset before rotate2
        // applies the full turn. Both queued updates run in order, and the rotated one is written
        // last.
        rotationDegree = 0;
        queueVertexUpdate();

        // Negative angles become positive ones, -90 becoming 90 and -180 becoming 180, while 90 is
        // stored as 270. Both quarter-turn branches swap crop width and height so the fit ratio
        // follows the rotated image; other values pass through unchanged.
        if (degree == -90) {
            int tmp = cropWidth;
            cropWidth = cropHeight;
            cropHeight = tmp;
            degree = 90;
        } else if (degree == -180) {
            degree = 180;
        } else if (degree == 90) {
            int tmp = cropWidth;
            cropWidth = cropHeight;
            cropHeight = tmp;
            degree = 270;
        }

        rotate2((float) degree);
        updateViewSize();
    }

    /**
     * 只是一个简单地手 hack 的 api
     */
    public void setLayoutSize(int targetWidth, int targetHeight) {
        // Only stores the sizes; they take effect the next time the layout is recomputed.
        viewHeight = targetHeight;
        viewWidth = targetWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a surface size is computed, it is reported as-is and the parent's measure specs are
        // ignored.
        if (surfaceHeight != 0 && surfaceWidth != 0) {
            setMeasuredDimension(surfaceWidth, surfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }


    public int getSurfaceWidth() {
        return surfaceWidth;
    }
}
