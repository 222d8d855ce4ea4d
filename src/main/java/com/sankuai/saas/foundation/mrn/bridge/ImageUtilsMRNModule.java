/*
 * Compresses an image file into a JPEG in the app's external Pictures directory, following the
 * protocol in the javadoc on compress. It first maps a URI to a real file path when possible. It
 * then reads the image bounds without decoding pixels, chooses a decode subsample and an optional
 * exact scale, and re-encodes at falling JPEG quality until the file fits within maxSize
 * kilobytes. The promise resolves with the file path, its size in kilobytes and the number of
 * encodes.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@ReactModule(name ="ImageUtil")
public class ImageUtilsMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "ImageUtil";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public ImageUtilsMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 图片协议：
     * path=原始图片路径;
     * maxSize=最终生成的图片最大尺寸(单位kb);
     * size=缩放尺寸，不填表示图片不缩放。{width:宽,height:高}
     * stepSize=步长
     * result完成回调，带入参：
     * path=生成的路径;
     * size=生成的kb;
     * compressCount=此图片所经过的压缩次数
     */
    @ReactMethod
    public void compress(ReadableMap options, Promise promise){
        // Without a promise nothing can be reported, so the call is dropped silently.
        if (promise == null) {
            return ;
        }
        if (options == null) {
            promise.reject(new NullPointerException("params is null"));
            return;
        }

        String path = options.getString("path");
        if (TextUtils.isEmpty(path)) {
            promise.reject(new NullPointerException("pic path is null"));
            return;
        }

        try {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                // A path that AppEventService maps to a real file path is replaced by that path.
                // If no real path is returned the input path is kept, and a failure here is only
                // logged.
                String realPath = BundlePlatform.getService(AppEventService.class).getFilePathByUri(uri);
                if (!TextUtils.isEmpty(realPath)) {
                    path = realPath;
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("ImageUtils", "解码图片真实uri", e);
        }

        //最大尺寸
        if (!options.hasKey("maxSize")) {
            promise.reject(new NullPointerException("pic max size is null"));
            return;
        }
        double maxSize = options.getDouble("maxSize");

        //缩放尺寸
        double width;
        double height;

        //错误点
        double errorPoint = 0;

        //最高质量压缩
        int maxQuality = 100;

        int stepQuality = 10;

        //true表示需缩放图片
        boolean isNeedScale = false;

        //获取图片宽高
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight, so no
        // pixel memory is allocated before the ratio is chosen.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        double currentBitmapWidth = bitmapOptions.outWidth;
        double currentBitmapHeight = bitmapOptions.outHeight;
        double sampleSize;

        // With a target size, the ratio is source width divided by target width, and scaling is
        // needed when either dimension differs from the source.
        if (options.hasKey("size")) {
            width = options.getMap("size").getDouble("width");
            height = options.getMap("size").getDouble("height");
            //计算压缩比例
            sampleSize = (currentBitmapWidth + errorPoint) / width;
            //缩放
            isNeedScale = (width != currentBitmapWidth || height != currentBitmapHeight);
        } else {
            width = currentBitmapWidth;
            height = currentBitmapHeight;
            // Without a target size, the ratio is width × height × 4, divided by 1000 and by
            // maxSize; the trailing outWidth / width factor equals 1 here. Example: a 1000×1000
            // image with maxSize 100 gives 4,000,000 / 1000 / 100 = 40.
            sampleSize = (currentBitmapWidth * currentBitmapHeight * 4.0 + errorPoint) / 1000 / maxSize * bitmapOptions.outWidth / width;
        }

        //质量压缩步长
        if (options.hasKey("stepSize")) {
            double stepSize = options.getDouble("stepSize");
            // Only fractions strictly between 0 and 1 change the default step of 10 quality
            // points. 0.05 gives 5, and 0.001 truncates to 0, so it is raised to 1.
            if (stepSize > 0 && stepSize < 1) {
                stepQuality = Math.max(1, (int) (stepSize * 100));
            }
        }

        //尽量节省内存，只decode宽高，然后计算缩放比例，再把原始图片解码出来
        Bitmap bitmap = null;
        // Ratios above 30 trigger subsampling: the power of two doubles until the ratio divided by
        // it is at most 30, then it is halved for inSampleSize. Ratio 40 stops at 2 and gives
        // inSampleSize 1; ratio 100 stops at 4 and gives 2.
        if (sampleSize > 30) {
            double realSampleSize = 2;
            while ((sampleSize / realSampleSize) > 30) {
                realSampleSize = realSampleSize * 2;
            }
            bitmapOptions.inSampleSize = (int) realSampleSize / 2;
            bitmapOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        } else {
            bitmapOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        }
        //图片解出到内存了
        if (bitmap == null) {
            promise.reject("-1", "图片解码失败");
            return;
        }

        //输出图片文件
        if (isNeedScale){
            // Scaling uses the target width and height truncated to int, so the output can have a
            // different aspect ratio from the source.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        }
        File dest = getReactApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // A random UUID name keeps separate calls from writing to the same file.
        File file = new File(dest, UUID.randomUUID() + ".jpg");
        //不断尝试压缩，以适应文件大小
        int compressCount = 0;
        int currentQuality = maxQuality;
        try {
            do {
                // Each pass deletes the previous attempt and re-encodes the in-memory bitmap. The
                // first write is always at quality 100, and quality then drops by stepQuality
                // until the file is at most maxSize × 1000 bytes.
                file.delete();
                try (BufferedOutputStream bufferedOutputStream =
                        new BufferedOutputStream(new FileOutputStream(file))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, bufferedOutputStream);
                }
                compressCount++;
                currentQuality = currentQuality - stepQuality;
            } while (file.length() > maxSize * 1000);
        } catch (Exception e) {
            // Any I/O or encoding failure is reported through CodeLogger and rejects the promise
            // with that exception.
            CodeLogger.reportWithDerivedTitle("MRN", "ImageUtils", "compress_fail", e);
            promise.reject(e);
            return;
        }

        // The file is registered for deletion when the JVM exits, so the JavaScript caller has to
        // use it while the process is alive.
        file.deleteOnExit();
        WritableMap result = Arguments.createMap();
        result.putString("path", file.getAbsolutePath());
        // Size is whole kilobytes by integer division; 1999 bytes reports 1.
        result.putDouble("size", Long.valueOf(file.length() / 1000).longValue());
        result.putInt("compressCount", compressCount);
        promise.resolve(result);
    }
}
