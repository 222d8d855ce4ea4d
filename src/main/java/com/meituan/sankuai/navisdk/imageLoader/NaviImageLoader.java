/*
 * Loads navigation images by name as Bitmaps or Drawables, choosing one of two sources on every
 * call. In a preset environment, names resolve to app resource ids through NaviResIdLoader, and no
 * decoded image is cached here. Otherwise NaviImageNameMap maps the name to a file, which is
 * decoded from the plugin picture directory with density scaling and kept in an LRU cache keyed by
 * the name. getDrawable, getBitmap and clearCache are synchronized on the class, so decodes and
 * cache updates never interleave.
 */
package com.meituan.sankuai.navisdk.imageLoader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * NaviImageLoader - 加载图片的工具类
 *
 * <p>
 * NaviImageLoader 通过静态方法全局读取图片，并缓存读取结果
 * </p>
 */

@Keep
public class NaviImageLoader {
    private static final String TAG = "NaviImageLoader";

    private static final String IMAGE_LOAD_FAIL = "mtnv_navi_dyn_image_load_fail";

    /**
     * The limit is in kilobytes because sizeOf divides allocation bytes by 1024: a 100x100
     * ARGB_8888 bitmap counts as 39, and anything under 1024 bytes counts as 0.
     */
    private static final int cacheSize = 5000;// 缓存5M控件占用
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(@NonNull String key, @NonNull Bitmap value) {
            return getBitmapSize(value) / 1024;
        }
    };

    /**
     * Same kilobyte limit, estimated as intrinsic width x height x 4 bytes: a 60x60 drawable
     * counts as 14.
     */
    private static final int drawableCacheSize = 5000;// 缓存5M控件占用
    private static final LruCache<String, Drawable> drawableCache =
            new LruCache<String, Drawable>(drawableCacheSize) {
                @Override
                protected int sizeOf(@NonNull String key, @NonNull Drawable value) {
                    return value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4 / 1024;
                }
            };


    private static final ExecutorService executorService = JarvisProxy.newSingleThreadExecutor("mt_navi_image_loader");

    private static final BitmapFactory.Options options;

    static {
        options = new BitmapFactory.Options();
        // Files are treated as 480 dpi and scaled to the device density, so a 96-pixel-wide file
        // decodes 64 pixels wide at 320 dpi.
        options.inScaled = true;
        options.inDensity = 480;
        // 获取资源图片的的资源密度
        // 获取手机 和 目标缩放比
        int scale = AppProxy.getContext().getResources().getDisplayMetrics().densityDpi;
        options.inTargetDensity = scale;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static synchronized Drawable getDrawable(String imageName) {
        // In the preset branch, getDrawable2 applies the night-mode resource swap; any exception
        // is logged and yields null.
        if ((MtNaviManager.getInstance().getPresetProvider().hasPresetEnv())){
            try {
                int resourceId = NaviResIdLoader.getDrawableId(NaviResIdLoader.DRAWABLE_TYPE, imageName);
                return MNStyleManager.getDrawable2(resourceId);
            } catch (Exception exception) {
                LoganProxy.w("Shadow-MtNavi-NaviImageLoader getBitmap() called with 图片加载失败: imageName = [" + imageName + "]" + exception.getMessage(), 3);
                return null;
            }
        }
        Drawable resultIcon = drawableCache.get(imageName);
        if (resultIcon != null) {
            return resultIcon;
        }

        // Reached only outside the preset environment, where IMAGE_DIR_PATH is set; a failed
        // decode returns null without caching, so the next call retries.
        Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_DIR_PATH + NaviImageNameMap.getFileName(imageName), options);
        if (bitmap == null) {
            return null;
        }
        Drawable resultDrawable;
        // Nine-patch files get a stretchable drawable padded per NinePatchChunk; other files
        // become plain BitmapDrawables.
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            NinePatchChunk ninePatchChunk = NinePatchChunk.parse(bitmap.getNinePatchChunk());
            resultDrawable = new NinePatchDrawable(AppProxy.getContext().getResources(), bitmap,
                    bitmap.getNinePatchChunk(), ninePatchChunk.padding, null);
        } else {
            resultDrawable = new BitmapDrawable(AppProxy.getContext().getResources(), bitmap);
        }
        drawableCache.put(imageName, resultDrawable);
        return resultDrawable;
    }

    /**
     * 图片文件夹
     */
    private static String IMAGE_DIR_PATH;

    static {
        // Set once at class load; it stays null in the preset environment, whose loads never read
        // files.
        if (!MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            IMAGE_DIR_PATH = PluginManager.getInstance().pluginPicDir.getPath() + "/";
        }
    }

    /**
     * 批量预加载图片
     */
    public static void batchLoadBitmap() {
        List<String> batchLoadList = new ArrayList<>();
        // Runs on the executor thread; each getBitmap call waits for the class lock.
        executorService.submit(() -> {
            for (String item : batchLoadList) {
                String fileName = NaviImageNameMap.getFileName(item);
                getBitmap(fileName);
            }
        });
    }

    private static void addBitmapToCache(String key, Bitmap bitmap) {
        // Puts only when the key is absent, so an existing entry is kept.
        Bitmap cachedBitmap = getBitmapFromCache(key);
        if (cachedBitmap == null) {
            cache.put(key, bitmap);
        }
    }

    private static Bitmap getBitmapFromCache(String key) {
        return cache.get(key);
    }

    private static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        // Uses the allocated buffer size, which can exceed the pixel data when bitmap memory is
        // reused.
        return bitmap.getAllocationByteCount();
    }

    /**
     * 是否存在 图片
     * @param imageName 图片名称
     * @return imageName 是否可读取
     */
    public static boolean hasImage(String imageName) {
        // MNStyleManager.getNightImageName uses this to check for a "_night" name before loading
        // it.
        return NaviImageNameMap.contains(imageName);
    }

    /**
     * 根据名称获取已缓存的图片，如果没有缓存，则解码并缓存
     * @param imageName 需要获取的对应图片名称
     * @return 对应图片名称的 bitmap
     */
    public static synchronized Bitmap getBitmap(String imageName) {
        if ((MtNaviManager.getInstance().getPresetProvider().hasPresetEnv())){
            try {
                int resourceId = NaviResIdLoader.getDrawableId(NaviResIdLoader.DRAWABLE_TYPE, imageName);
                Bitmap resultBitmap;
                // Above API 21, the drawable is drawn onto an ARGB_8888 bitmap of its intrinsic
                // size, so non-bitmap drawables such as vectors still yield a bitmap; older
                // versions use decodeResource. Nothing is cached in this branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // 将 Drawable 绘制到等大的 Bitmap 上
                    Drawable drawable = AppProxy.getContext().getDrawable(resourceId);
                    resultBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } else {
                    resultBitmap = BitmapFactory.decodeResource(AppProxy.getContext().getResources(), resourceId);
                }
                return resultBitmap;
            } catch (Exception exception) {
                LoganProxy.w("Shadow-MtNavi-NaviImageLoader getBitmap() called with: imageName = [" + imageName + "]" + exception.getMessage(), 3);
                return null;
            }
        }
        // The cache is keyed by the name given, not the mapped file name, and only non-null
        // decodes are stored.
        Bitmap cacheBitmap = getBitmapFromCache(imageName);
        if (cacheBitmap != null) {
            return cacheBitmap;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_DIR_PATH + NaviImageNameMap.getFileName(imageName), options);
        if (bitmap != null) {
            addBitmapToCache(imageName, bitmap);
        }
        return bitmap;
    }

    /**
     * 清理全部缓存的图片
     */
    public static synchronized void clearCache() {
        // Clears decoded images only; resource id caches are emptied by
        // MNStyleManager.clearCaches.
        cache.evictAll();
        drawableCache.evictAll();
    }
}
