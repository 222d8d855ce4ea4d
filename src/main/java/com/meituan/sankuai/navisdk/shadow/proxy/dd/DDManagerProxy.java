/*
 * Offers two static helpers and keeps no state between calls. The first unpacks a Dio archive at a
 * path into a directory. The second starts a network-only bundle load for a business name and
 * forwards the loader's result, or any setup failure, to a LoadProxyCallback.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.dd;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.dio.DioReader;
import com.meituan.dio.easy.DioFile;
import com.meituan.dio.easy.DioUtil;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * @see DioFile
 * @see DioReader
 * @see DioUtil
 */
@Keep
public class DDManagerProxy {
    public static void extractAllFiles(String srcPath, String dstPath) throws IOException {
        DioFile dioFile;
        // A path that DioFile does not recognize is skipped silently: no exception is thrown and
        // nothing is written to dstPath.
        if (!DioFile.isDioFile(srcPath)) {
            return;
        }
        dioFile = new DioFile(srcPath);
        // An IOException from extraction propagates to the caller.
        DioUtil.extractAll(new DioReader(dioFile.getFile()), new File(dstPath));
    }

    @Keep
    public interface LoadProxyCallback {

        void onFail(Exception e);

        void onSuccess(@Nullable DDResource resource);
    }

    /**
     * Always loads with NET_ONLY. If getting or configuring the loader throws, the exception is
     * printed and passed to callback's onFail.
     */
    public static void requestDynamicJsData(String bizName, Set<String> fileNames, boolean isSsl, final LoadProxyCallback callback) {
        try {
            DDLoader loader = DDLoaderManager.getLoader(bizName);
            loader.setTestEnv(isSsl);
            // The anonymous LoadCallback only relays onFail and onSuccess, so the resource can
            // reach the proxy callback as null.
            loader.loadBundles(fileNames, DDLoadStrategy.NET_ONLY, new LoadCallback() {
                public void onFail(Exception e) {
                    callback.onFail(e);
                }

                public void onSuccess(@Nullable DDResource dDResource) {
                    callback.onSuccess(dDResource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(e);
        }
    }
}
