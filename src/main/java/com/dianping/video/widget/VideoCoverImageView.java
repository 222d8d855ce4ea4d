/*
 * Shows a video's cover thumbnail, identified by a file path, a MediaStore id or both, optionally
 * with rounded corners, a border and a width-fitting matrix. Setting a new video clears the image
 * and, if attached, calls loadCover, which uses the in-memory LruCache under cacheKey or else
 * queues a FetchVideoCoverRunnable on the supplied executor. The runnable tries the external
 * VideoCoverCache, a read check, then several extraction methods, stores the result in both caches
 * and posts it to the UI thread only if the view still shows that video. pendingKeys marks keys
 * being fetched so reattaching does not start a duplicate fetch.
 */
package com.dianping.video.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.dianping.peacock.video.R;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.VideoUtils;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.SneakyThrows;

public class VideoCoverImageView extends ImageView {

    // interface

    public interface VideoCoverCache {
        public Bitmap getCover(String videoPath, int videoId);
        public void putCover(Bitmap cover, String videoPath, int videoId);
    }

    // fields

    final String logTag = "VideoCoverImageView@" + hashCode();

    /**
     * Parts of the current video key; volatile because fetch threads compare them with their own
     * key to decide whether to show a result.
     */
    volatile String videoPath = null;
    volatile int videoId = 0;
    /**
     * Keys with a fetch in flight; a concurrent set because loadCover adds on the UI thread while
     * worker threads remove.
     */
    final ConcurrentSkipListSet<String> pendingKeys = new ConcurrentSkipListSet<String>();
    volatile boolean attached = false;
    private LruCache<String, Bitmap> cache;
    private ThreadPoolExecutor executor;
    private VideoCoverCache coverCache;

    /**
     * Resource shown when extraction fails; 0 means none. It is read from the defaultcover
     * attribute.
     */
    private int defaultCoverResId = 0;

    private String privacyToken;
    private String borderColor;
    private int borderWidth;

    private Paint borderPaint;

    private Path clipPath;

    private int cornerRadius;
    private boolean cornerEnabled = false;
    private RectF clipRect = new RectF();

    // methods

    public static String cacheKey(String videoPath, int videoId) {
        // Joins path and id; a missing path becomes the text null, e.g. (null, 42) gives null#42
        // and (/sdcard/a.mp4, 0) gives /sdcard/a.mp4#0.
        return videoPath + "#" + videoId;
    }

    public void setVideoId(int videoId) {
        // 0 and the current id are ignored. reset also clears the path, so afterwards only the id
        // identifies the video.
        if (videoId != 0 && videoId != this.videoId) {
            this.reset();
            this.videoId = videoId;

            if (attached) {
                loadCover();
            }
        }
    }

    public void setVideoPath(String videoPath) {
        // null and the current path are ignored; reset clears the id, so afterwards only the path
        // identifies the video.
        if (videoPath != null && !videoPath.equals(this.videoPath)) {
            this.reset();
            this.videoPath = videoPath;

            if (attached) {
                loadCover();
            }
        }
    }

    public void setVideo(int videoId, String videoPath) {
        // Applies only when both the id and the path differ from the current ones.
        if (videoId != 0 && videoId != this.videoId && !videoPath.equals(this.videoPath)) {
            this.reset();
            this.videoId = videoId;
            this.videoPath = videoPath;

            // When detached, loading waits for onAttachedToWindow.
            if (attached) {
                loadCover();
            }
        }
    }

    private void loadCover() {
        // Needs a path or a nonzero id. A cache hit is shown synchronously; otherwise the key is
        // marked pending before the fetch is queued, so onAttachedToWindow will not queue a second
        // one. Without an executor nothing is fetched.
        if (videoPath != null || videoId != 0) {
            Bitmap cover = null;
            if (cache != null) {
                cover = cache.get(cacheKey(videoPath, videoId));
                if (cover != null) {
                    this.setImageBitmap(cover);
                    return;
                }
            }

            if (executor != null) {
                pendingKeys.add(cacheKey(videoPath, videoId));
                executor.execute(new FetchVideoCoverRunnable(videoPath, videoId));
            }
        }
    }

    /**
     * Captures path and id at queue time so the result can be matched against what the view shows
     * when the fetch ends.
     */
    private class FetchVideoCoverRunnable implements Runnable {
        private String path;
        private int videoId;

        public FetchVideoCoverRunnable(String videoPath, int videoId) {
            this.path = videoPath;
            this.videoId = videoId;
        }

        @SneakyThrows
        public void run() {
            Bitmap cover = null;
            // Remembers a coverCache hit so the same bitmap is not written back to it at the end.
            boolean fetchFromCache = false;
            if (coverCache != null) {
                cover = coverCache.getCover(this.path, this.videoId);
                if (cover != null) {
                    fetchFromCache = true;
                }
            }

            if (cover == null) {
                String pathToCheck = this.path != null ? this.path : "content://" + this.videoId;
                if (!VideoUtils.canReadPath(getContext(), pathToCheck, privacyToken)) {
                    pendingKeys.remove(cacheKey(this.path, this.videoId));
                    return;
                }
            }

            if (cover == null) {
                String path = this.path;
                // ThumbnailUtils is used only for plain file paths; content URLs go to the
                // retriever below.
                if (path != null && !URLUtil.isContentUrl(path)) {
                    cover = ThumbnailUtils.createVideoThumbnail(this.path,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }

            // Falls back to the MediaStore thumbnail by id, decoded as RGB_565 with dithering off;
            // failures are logged and leave cover null.
            if (cover == null && this.videoId != 0) {
                ContentResolver cr = getContext().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                try {
                    cover = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
                            MediaStore.Video.Thumbnails.MINI_KIND, options);
                } catch (Exception e) {
                    e.printStackTrace();
                    CodeLogProxy.getInstance().logInfo(VideoCoverImageView.class, "VideoCoverImageView", "fail to get thumbnail for file:"+this.path +
                            " videoId:" + videoId + CommonUtil.stackTraceToString(e));
                }
            }

            // Last resort for content URLs: a representative frame from MediaMetadataRetriever,
            // scaled so its longer side is at most 512.
            if (cover == null && URLUtil.isContentUrl(this.path)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), Uri.parse(this.path));
                    Bitmap originCover = retriever.getFrameAtTime(-1);
                    int coverWidth = originCover.getWidth();
                    int coverHeight = originCover.getHeight();
                    int maxCoverSize = Math.max(coverWidth, coverHeight);
                    int maxThumbnailSize = 512;

                    // Example: 1920x1080 gives scale 512/1920 ≈ 0.267, so 512x288; a 400x300 frame
                    // is kept as is.
                    if (maxCoverSize > maxThumbnailSize) {
                        float scale = (float)maxThumbnailSize / maxCoverSize;
                        int width = Math.round(coverWidth * scale);
                        int height = Math.round(coverHeight * scale);
                        cover = Bitmap.createScaledBitmap(originCover, width, height, true);
                    } else {
                        cover = originCover;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CodeLogProxy.getInstance().logInfo(VideoCoverImageView.class, "VideoCoverImageView", "fail to get thumbnail for ContentUrl:"+this.path +
                            " videoId:" + videoId + CommonUtil.stackTraceToString(e));
                } finally {
                    // The retriever is released even after a failure.
                    try {
                        retriever.release();
                    } catch (RuntimeException ex) {
                        // Ignore failures while cleaning up.
                    }
                }
            }

            if (cover != null) {
                if (cache != null) {
                    cache.put(cacheKey(this.path, this.videoId), cover);
                }

                // Shown only if the view still has this video's key and is attached; the posted
                // runnable checks the key again on the UI thread because the video may change
                // before it runs.
                if (cacheKey(this.path, this.videoId).equals(cacheKey(videoPath, VideoCoverImageView.this.videoId)) && attached) {
                    final Bitmap finalCover = cover;

                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheKey(path, videoId).equals(cacheKey(videoPath, VideoCoverImageView.this.videoId))) {
                                setImageBitmap(finalCover);
                            }
                        }
                    });
                }

                // Only freshly extracted covers are written to coverCache.
                if (!fetchFromCache && coverCache != null) {
                    coverCache.putCover(cover, this.path, this.videoId);
                }
            } else {
                // On failure the default cover, if any, replaces the image, again only if the key
                // still matches.
                if (defaultCoverResId != 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheKey(path, videoId).equals(cacheKey(videoPath, VideoCoverImageView.this.videoId))) {
                                setImageResource(defaultCoverResId);
                            }
                        }
                    });
                }

                Log.w(logTag, "fail to get video cover. video path=" + this.path + " video id=" + this.videoId);
            }

            // The pending mark is cleared on both success and failure, so a later attach can
            // retry.
            pendingKeys.remove(cacheKey(this.path, this.videoId));
        }
    }

    /**
     * Clears id, path and image at once, so the old cover is not left visible while the new one
     * loads.
     */
    private void reset() {
        this.videoId = 0;
        this.videoPath = null;
        this.setImageBitmap(null);
    }

    // implementations

    public VideoCoverImageView(Context context) {
        super(context);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the default cover attribute; the single-argument one leaves
        // it 0.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.VideoCoverImageView);
        if (array != null) {
            defaultCoverResId = array.getResourceId(R.styleable.VideoCoverImageView_defaultcover, 0);
            array.recycle();
        }
    }

    /**
     * Either cache may be null; each step that uses one then skips it.
     */
    public void setCaches(LruCache<String, Bitmap> cacheManager, VideoCoverCache coverCache) {
        this.cache = cacheManager;
        this.coverCache = coverCache;
    }

    public void setCacheManager(LruCache<String, Bitmap> cacheManager) {
        this.cache = cacheManager;
    }

    public void setCoverExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;

        // Skips loading while a fetch for the current key is still running, e.g. after a quick
        // detach and reattach.
        if (!this.pendingKeys.contains(cacheKey(videoPath, videoId))) {
            loadCover();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A fetch finishing while detached still fills the caches but does not post the cover.
        this.attached = false;
    }

    private boolean fitXEnabled;

    public void setPrivacyToken(String devToken) {
        this.privacyToken = devToken;
    }

    /**
     * Has an effect only with corners enabled, since onDraw draws the border only inside the
     * rounded-corner branch.
     */
    public void setBorder(String borderColor, int borderWidthDp) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidthDp;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rect and path are rebuilt every draw because the view size can change; save and restore
        // keep the clip from reaching later drawing.
        if (cornerEnabled) {
            if (clipPath == null) {
                clipPath = new Path();
            }
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);

            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);

            if (borderWidth > 0) {
                // The paint is built once, from the color and width present at the first bordered
                // draw.
                if (borderPaint == null) {
                    borderPaint = new Paint();
                    borderPaint.setColor(Color.parseColor(borderColor));
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setDither(true);
                    borderPaint.setAntiAlias(true);
                    // The stroke is centred on the clip edge and its outer half is clipped away,
                    // so doubling the width leaves borderWidth visible.
                    borderPaint.setStrokeWidth(borderWidth * 2);
                    borderPaint.setStrokeCap(Paint.Cap.ROUND);
                }

                canvas.drawPath(clipPath, borderPaint);
            }

            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The matrix depends on the view size, which is only final after layout.
        updateImageMatrix();
    }

    /**
     * Turns on rounded clipping with the given radius in pixels.
     */
    public void setCorner(int corner) {
        this.cornerRadius = corner;
        cornerEnabled = true;
    }

    public void setFitXEnabled(boolean fitXEnabled) {
        this.fitXEnabled = fitXEnabled;

        if (fitXEnabled) {
            // MATRIX scaling makes the view use the matrix from updateImageMatrix; passing false
            // leaves the scale type unchanged.
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Recomputes the matrix for the new drawable's size.
        updateImageMatrix();
    }

    /**
     * Scales the drawable to fill the content width exactly and centres it vertically, cropping or
     * leaving bands. Example: 400x300 content and a 200x200 image give scale 2, dx 0 and dy (300 -
     * 400) / 2 = -50, so 50 px are cut off top and bottom. Skipped until both a content size and a
     * drawable exist.
     */
    private void updateImageMatrix() {
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (vwidth > 0 && vheight > 0 && getDrawable() != null) {
            int dwidth = getDrawable().getIntrinsicWidth();
            int dheight = getDrawable().getIntrinsicHeight();

            Matrix matrix = new Matrix();
            float scale;
            float dx = 0, dy = 0;

            scale = (float) vwidth / (float) dwidth;
            matrix.postScale(scale, scale);
            dx = (vwidth - dwidth * scale) * 0.5f;
            dy = (vheight - dheight * scale) * 0.5f;

            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }
}
