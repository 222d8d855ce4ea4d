/*
 * Static helpers for images: decoding base64 into a Bitmap, writing a JPEG-compressed,
 * AES-GCM-encrypted copy of a bitmap to a file, cloning and tinting drawables, and loading network
 * bitmaps into an ImageView through an optional in-memory LRU cache. The cache is static state
 * shared by every caller. It exists only between initCache() and clearCache(); while it is null,
 * loadBitmapIntoView still works but fetches every url again. Every tint helper ends in
 * tintDrawable, which returns null rather than throwing.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.DrawableCompat;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.xxtea.AESGCMEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapUtil {

    /**
     * Budget in kilobytes, one sixteenth of the maximum heap: a 256 MB heap gives 268435456 / 1024
     * / 16 = 16384 KB. It is in the same unit that sizeOf in initCache returns.
     */
    private static int cacheSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 16;
    /**
     * Null until initCache() and again after clearCache(); every use checks for null first.
     */
    private static LruCache<String, Bitmap> bitmapCache = null;

    public static Bitmap base64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     *将加密后的bitmap保存到文件
     */
    public static File saveEncryptedBitmap(Context context, Bitmap bitmap, String name, AESKeys aesKeys) {
        File file = null;
        try {
            // The directory comes from CIPStorageCenter for this name and is created if missing. A
            // file of the same name inside it is removed first, so each call writes a fresh file.
            File fileDir = CIPStorageCenter.requestFilePath(context, name, null, CIPStorageConfig.DEFAULT);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileDir, name);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Gives up with null when the file still does not exist after creation.
            if (!file.exists()) {
                return null;
            }
            //压缩图片
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // JPEG at quality 70 drops any alpha channel and shrinks the bytes before they are
            // encrypted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            byte[] rawBitmapBytes = os.toByteArray();

            //加密图片
            AESGCMEncryption aesgcmEncryption = new AESGCMEncryption();
            byte[] encryptedByteStream = null;
            try {
                // If encryption throws, the error is only printed and encryptedByteStream stays
                // null. The write below then throws, so the file is deleted and null is returned.
                encryptedByteStream = aesgcmEncryption.encrypt(rawBitmapBytes, aesKeys.getEdk(), aesKeys.getDk());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            //保存图片
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file);
                fout.write(encryptedByteStream);
                fout.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed so no half-written output is left behind.
                file.delete();
                return null;
            } finally {
                if (fout != null) {
                    // An IOException from close() escapes to the outer catch, which deletes the
                    // file and returns null even though the bytes were written.
                    fout.close();
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
        }
        return null;
    }

    /**
     * Returns an independent copy built from the drawable's constant state, or null when there is
     * none. mutate() gives the copy its own state, so tinting it does not change other drawables
     * that share the original state.
     */
    public static Drawable cloneDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return null;
        }
        Drawable newDrawable = constantState.newDrawable();
        if (newDrawable == null) {
            return null;
        }
        return newDrawable.mutate();
    }

    /**
     * 采用缓存的方式加载网络图片到Imageview中
     */
    public static void loadBitmapIntoView(final String url, final WeakReference<ImageView> imageRef) {
        // The view is held weakly so a pending request does not keep it alive. Each callback reads
        // the reference again and does nothing once it has been cleared.
        if (url == null || imageRef == null) {
            return;
        }
        // A cache hit sets the view synchronously. A miss, or a missing cache, goes to the
        // network, and the result is applied in onSuccess.
        if (bitmapCache != null && bitmapCache.get(url) != null) {
            if (imageRef.get() != null) {
                imageRef.get().setImageBitmap(bitmapCache.get(url));
            }
        } else {
            NetworkHelper.getInstance().requestBitmap(url, new IRequestListener<NetworkHelper.BitmapInfo>() {
                @Override
                public void onSuccess(String requestCode, @NonNull NetworkHelper.BitmapInfo info) {
                    // When the view is gone, the bitmap is neither shown nor cached.
                    if (imageRef.get() == null || info == null) {
                        return;
                    }
                    imageRef.get().setImageBitmap(info.bitmap);
                    // Results are stored only while the cache exists; after clearCache() a late
                    // response is shown but not kept.
                    if (bitmapCache != null && url != null && info.bitmap != null) {
                        bitmapCache.put(url, info.bitmap);
                    }
                }

                @Override
                public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                    // On error the view is left as it is and nothing is cached, so a later load of
                    // this url asks again.
                }
            });
        }
    }

    public static Drawable createStateColorDrawable(int checkedColor, int uncheckedColor, int disabledColor) {
        // ColorStateList takes the first row whose states all match, so the order matters. Enabled
        // and pressed gives checkedColor, and enabled alone gives uncheckedColor. The empty row
        // matches everything, gives disabledColor and must stay last.
        int[][] states = {
                {android.R.attr.state_enabled, android.R.attr.state_pressed},
                {android.R.attr.state_enabled},
                {}
        };
        int[] colors = {
                checkedColor, uncheckedColor, disabledColor
        };
        return tintDrawableWithStateList(new ColorDrawable(), new ColorStateList(states, colors));
    }

    public static void clearCache() {
        if (bitmapCache != null) {
            // After this, loads skip caching until initCache() is called again.
            bitmapCache.evictAll();
            bitmapCache = null;
        }
    }

    public static Drawable tintDrawable(
            Drawable originDrawable,
            ColorStateList colorStateList,
            PorterDuff.Mode tintMode) {
        // Null in gives null out. Any Throwable from wrapping or tinting also gives null, so
        // callers must handle null.
        if (originDrawable == null) return null;
        try {
            // The tint is set on what wrap returns, and that returned drawable is the one callers
            // must use.
            Drawable drawable = DrawableCompat.wrap(originDrawable);
            // With no mode given, the drawable keeps the default tint mode, SRC_IN.
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
            DrawableCompat.setTintList(drawable, colorStateList);
            return drawable;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
        if (inBitmap == null) {
            return null;
        }
        // Draws into a new bitmap of the same size and config and leaves inBitmap unchanged. With
        // SRC_IN each pixel keeps its alpha and takes tintColor, so a half-transparent pixel
        // becomes an opaque tintColor at half alpha.
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inBitmap, 0, 0, paint);
        return outBitmap;
    }

    public static void initCache() {
        // Each call replaces any existing cache with a new, empty one.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(@NonNull String key, @NonNull Bitmap value) {
                // Entries are weighed in kilobytes to match cacheSize. A 100x100 ARGB_8888 bitmap
                // is 40000 bytes and weighs 39, and anything under 1 KB weighs 1, so no entry is
                // free.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static Drawable tintDrawableWithColor(Drawable drawable, @ColorInt int color) {
        // ColorStateList.valueOf uses the same color in every state.
        return tintDrawableWithStateList(drawable, ColorStateList.valueOf(color));
    }

    public static Drawable tintDrawableWithMode(Drawable drawable, @ColorInt int color, PorterDuff.Mode mode) {
        return tintDrawable(drawable, ColorStateList.valueOf(color), mode);
    }

    public static Drawable tintDrawableWithStateList(Drawable drawable,
                                                     ColorStateList colorStateList) {
        return tintDrawable(drawable, colorStateList, null);
    }
}
