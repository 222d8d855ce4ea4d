/*
 * Captures a screenshot that combines the map with a view, saves it as a PNG and reports through
 * callbacks. takeScreenShot asks MTMap for the map image, and when the two-argument callback
 * delivers it, the work moves to screenShotExecutor. There renderScreenShot draws the map bitmap
 * at the origin of a bitmap the size of the view, then draws the view on top at its next global
 * layout. The finished bitmap goes to onSuccess first, then saveBitmap writes it and onSaved or
 * onFailure reports the file result; an exception while drawing the view goes to onError.
 */
package com.meituan.sankuai.navisdk.playback.upload.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenShotUtils {

    private static final String logTag = "ScreenShotUtils";

    /**
     * Shared pool for screenshot work, made through JarvisProxy; its LinkedBlockingQueue has no
     * capacity bound, so tasks wait in line instead of being rejected for a full queue.
     */
    static ThreadPoolExecutor screenShotExecutor = JarvisProxy.newThreadPoolExecutor("ScreenShotThread", 1, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Receives the composed bitmap, or the exception raised while drawing the view.
     */
    public interface IScreenShot {

        void onSuccess(Bitmap bitmap);

        void onError(Exception e);
    }

    /**
     * Adds the save outcome: onSaved with the written file's absolute path and File, or onFailure
     * with a message when no file was produced.
     */
    public interface IScreenShotBack extends IScreenShot {

        void onSaved(String absolutePath, File file);

        void onFailure(String msg);
    }

    static void renderScreenShot(Bitmap mtMapBitmap, View rootView, final IScreenShot screenShotBack) {
        // The bitmap is sized to rootView, so the view must already be laid out with non-zero
        // width and height, since Bitmap.createBitmap throws for zero dimensions; a map bitmap
        // larger than the view is clipped at the right and bottom.
        final Bitmap result = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);

        try {
            // A failure drawing the map is only logged, so the view is still drawn over a
            // transparent background.
            canvas.drawBitmap(mtMapBitmap, 0, 0, null);
        } catch (Exception e) {
            LogUtils.logWithThrowable(logTag, "⚠️getScreenShotWithMap() called with: mtMapBitmap = [" + mtMapBitmap + "], rootView = [" + rootView + "]", e);
        }

        // The view is drawn only when the next global layout pass runs; if no pass happens,
        // neither callback fires.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Removing the listener first keeps later layout passes from drawing again and
                    // reporting a second result.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rootView.draw(canvas);
                    screenShotBack.onSuccess(result);
                } catch (Exception e) {
                    LogUtils.logWithThrowable(logTag, "⚠️onGlobalLayout() called", e);
                    screenShotBack.onError(e);
                }

            }
        });
    }


    /**
     * Creates dirPath if missing, writes the bitmap as lossless PNG to dirPath/fileName and
     * returns that File; a null bitmap or any exception while writing gives null.
     */
    static File saveBitmap(Bitmap localBitmap, String dirPath, String fileName) {
        if (localBitmap == null) {
            return null;
        }
        File file2 = new File(dirPath);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        File file = new File(dirPath + File.separator + fileName);
        try {
            FileOutputStream localFileOutputStream = new FileOutputStream(file);
            if (localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream)) {
                localFileOutputStream.flush();
                localFileOutputStream.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * @param mNavMap   地图
     * @param dirPath   截屏文件目录
     * @param fileName  截屏文件名
     * @param back      回调
     */
    public static void takeScreenShot(final MTMap mNavMap, final View view, final String dirPath, final String fileName, final IScreenShotBack back) {
        // Only the two-argument callback does work; the one-argument form is left empty.
        mNavMap.getMapScreenShot(new MTMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(final Bitmap bitmap, int type) {
                screenShotExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        renderScreenShot(bitmap, view, new IScreenShot() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // onSuccess fires before saving, so the caller gets the bitmap
                                // even if writing fails; with a null back, nothing is reported but
                                // the file is still written.
                                if (back != null) {
                                    back.onSuccess(bitmap);
                                }

                                File file = saveBitmap(bitmap, dirPath, fileName);
                                // A null result or a file that does not exist counts as failure
                                // and is reported with the fixed message.
                                if (file != null && file.exists()) {
                                    if (back != null) {
                                        back.onSaved(file.getAbsolutePath(), file);
                                    }
                                } else {
                                    if (back != null) {
                                        back.onFailure("截图失败");
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (back != null) {
                                    back.onError(e);
                                }
                            }
                        });
                    }
                });
            }
        });

    }
}
