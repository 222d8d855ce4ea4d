// Stand-in for the MBar barcode engine's image decoder (no decoder library on this host): no code is found in any image.
package com.meituan.android.edfu.mbar.util;

public class ImageScanCodeUtil {

    public interface ScanCallback {
        void onResult(Result result);
    }

    /** Decodes the image file; with no engine here the callback gets null, as for an image without a code. */
    public static void scanCode(String imagePath, ScanCallback callback) {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
