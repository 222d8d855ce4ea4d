/*
 * Decodes image files into bitmaps scaled toward a requested size and keeps them in an LRU cache
 * keyed by path, so later requests for the same path reuse the bitmap. getBitmap decodes on the
 * calling thread. getBitmapAsync answers a cache hit at once on the caller's thread; on a miss it
 * queues a DecodeBitmap task on a single background thread, which fills the cache and then calls
 * the listener from that thread. A cached bitmap that has been recycled counts as a miss and is
 * replaced. release stops the executor and empties the cache.
 */
package com.dianping.video.template.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.UnifyCodeLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 生成并缓存Bitmap，避免重复生成
 */
public class TextureImageUtils {
    private static final String TAG = "TextureImageUtils";
    /**
     * The size is not part of the key, so the requested width and height only shape the first
     * decode of a path; later requests get that bitmap whatever size they ask for.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * With no core threads, at most one thread and an unbounded queue, decodes run one at a time
     * in submission order, and the thread ends after 30 seconds idle.
     */
    private final ThreadPoolExecutor decodeExecutor = Jarvis.newThreadPoolExecutor("peacock-getTexture", 0, 1, 30L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public TextureImageUtils(int maxCache) {
        // LruCache without a sizeOf override counts entries, so maxCache is an entry count; it is
        // raised to at least 1 because LruCache rejects a max size of zero or less.
        this.bitmapCache = new LruCache<>(Math.max(maxCache, 1));
    }

    public void release() {
        if (!decodeExecutor.isShutdown()) {
            decodeExecutor.shutdown();
        }
        bitmapCache.evictAll();
    }

    public Bitmap getBitmap(String path, int requestWidth, int requestHeight) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmapCache.remove(path);
            bitmap = BitmapUtil.decodeSampledBitmap(path, requestWidth, requestHeight, TemplateRenderUtils.decodeMaxWidth,
                    TemplateRenderUtils.decodeMaxHeight);
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    public void getBitmapAsync(String path, int requestWidth, int requestHeight, DecodeListener listener) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            listener.onDecodeSuccess(path, bitmap);
            return;
        } else {
            bitmapCache.remove(path);
            // Two misses for the same path before the first decode finishes each queue a decode,
            // and the later result overwrites the cache entry.
            submitDecode(path, requestWidth, requestHeight, listener);
            Log.debug(TAG, "bitmap == null");
        }
    }

    private void submitDecode(String path, int requestWidth, int requestHeight, DecodeListener listener) {
        decodeExecutor.execute(new DecodeBitmap(path, requestWidth, requestHeight, listener));
    }

    private class DecodeBitmap implements Runnable {
        String path;
        int width;
        int height;
        DecodeListener listener;

        DecodeBitmap(String path, int requestWidth, int requestHeight, DecodeListener listener) {
            this.path = path;
            this.width = requestWidth;
            this.height = requestHeight;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, width, height, TemplateRenderUtils.decodeMaxWidth, TemplateRenderUtils.decodeMaxHeight);
                // Caching before the callback lets the listener, or any caller it triggers, get a
                // cache hit for this path.
                bitmapCache.put(path, bitmap);
                listener.onDecodeSuccess(path, bitmap);

                if (Log.isEnabled()) {
                    long endTime = System.currentTimeMillis();
                    Log.debug(TAG,
                            "create bitmap : size = "
                                    + bitmap.getWidth() + " - " + bitmap.getHeight() + " : cost time = " + (endTime - startTime));
                }
            } catch (Exception e) {
                // Any exception from decoding, caching or the listener's onDecodeSuccess lands
                // here, so a listener whose success callback throws also receives onDecodeError.
                UnifyCodeLog.logError("TextureImageUtilsDecodeError", CommonUtil.stackTraceToString(e));
                listener.onDecodeError(path);
            }
        }
    }

    public interface DecodeListener {
        void onDecodeSuccess(String path, Bitmap bitmap);
        void onDecodeError(String path);
    }

}
