package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.loader.ImageLoader;

/**
 * Downloads and decodes images for views and spans: url requests through the network loader
 * (disk cache, then HTTP), local ones through the local loader. Decoded bitmaps are kept in a
 * memory cache of 1/lruSizeDenominator of the heap.
 */
public class DPImageDownloader {
    private LruCache<String, DownloadContent> memoryCache;

    private static class Holder {
        static final DPImageDownloader INSTANCE = new DPImageDownloader();
    }

    public static DPImageDownloader getInstance() {
        return Holder.INSTANCE;
    }

    private synchronized LruCache<String, DownloadContent> memoryCache() {
        if (memoryCache == null) {
            int maxSize = (int) Math.min(Integer.MAX_VALUE,
                    Runtime.getRuntime().maxMemory() / DPImageEnvironment.getInstance().lruSizeDenominator);
            memoryCache = new LruCache<String, DownloadContent>(maxSize) {
                @Override
                protected int sizeOf(String key, DownloadContent value) {
                    return value.getBitmap().getByteCount();
                }
            };
        }
        return memoryCache;
    }

    /**
     * Keeps a decoded bitmap for later requests of the same key.
     */
    public void putMemoryCache(BaseImageRequest request, DownloadContent content) {
        if (content != null && content.isSuccess() && content.getBitmap() != null) {
            memoryCache().put(request.getKey(), content);
        }
    }

    /**
     * The request's image from memory, else from the disk cache (a cache-only url request never
     * goes to the network); null when it is in neither.
     */
    public DownloadContent getCachedContent(BaseImageRequest request) {
        DownloadContent content = memoryCache().get(request.getKey());
        if (content != null) {
            return content;
        }
        if (request instanceof NetworkImageRequest) {
            content = ImageLoader.network().loadSync((NetworkImageRequest) request);
        } else if (request instanceof LocalImageRequest) {
            content = ImageLoader.local().loadSync((LocalImageRequest) request);
        }
        return content != null && content.isSuccess() ? content : null;
    }

    /**
     * The listener hears on the main thread; a bitmap in memory is handed over at once.
     */
    public void download(BaseImageRequest request, ImageDownloadListener listener) {
        DownloadContent cached = memoryCache().get(request.getKey());
        if (cached != null) {
            listener.onDownloadSucceed(request, cached);
        } else if (request instanceof NetworkImageRequest) {
            ImageLoader.network().loadImage((NetworkImageRequest) request, listener);
        } else if (request instanceof LocalImageRequest) {
            ImageLoader.local().loadImage((LocalImageRequest) request, listener);
        }
    }

    public void cancel(BaseImageRequest request, ImageDownloadListener listener) {
        if (request instanceof NetworkImageRequest) {
            ImageLoader.network().cancel((NetworkImageRequest) request, listener);
        } else if (request instanceof LocalImageRequest) {
            ImageLoader.local().cancel((LocalImageRequest) request, listener);
        }
    }
}
