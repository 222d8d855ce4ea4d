/*
 * Delegates Brotli work to the first IBrotliService registered under the Cronet service name,
 * which ServiceLoader looks up again on every call. When no service is found, decompress returns
 * the input bytes unchanged and isBrotliSupported returns false.
 */
package com.sankuai.meituan.kernel.net;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * Brotli工具类（通过 serviceLoader 方式加载）
 */
public class BrotliUtils {
    public static byte[] decompress(byte[] input) throws IBrotliService.BrotliException {
        List<IBrotliService> services = ServiceLoader.loadServices(IBrotliService.class, IBrotliService.CRONET_SERVICE_NAME);
        if (services != null && services.size() > 0) {
            IBrotliService service = services.get(0);
            // A null first entry also makes decompress return the input unchanged, so callers
            // cannot tell from the result alone whether decompression ran.
            return service != null ? service.decompress(input) : input;
        }
        return input;
    }

    public static boolean isBrotliSupported() {
        List<IBrotliService> services = ServiceLoader.loadServices(IBrotliService.class, IBrotliService.CRONET_SERVICE_NAME);
        if (services != null && services.size() > 0) {
            IBrotliService service = services.get(0);
            return service != null && service.isSupported();
        }
        return false;
    }
}
