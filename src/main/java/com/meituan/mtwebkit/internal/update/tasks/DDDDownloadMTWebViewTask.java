/*
 * Downloads the WebView package for the current architecture through the mtwebview DDLoader,
 * passing the DivaParamTask list as extra parameters. The task completes asynchronously with the
 * package's local path. Loader failures are forwarded to the task callback's onFailure.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.task.TaskCallback;
import com.meituan.mtwebkit.internal.task.TaskException;

public class DDDDownloadMTWebViewTask extends StreamTask<String> {

    @Depend
    DivaParamTask divaParamTask;

    @Override
    protected void executeAsync(final TaskCallback<String> callback) throws TaskException, InterruptedException {
        DDLoader loader = DDLoaderManager.getLoader("mtwebview");
        DDLoadParams params = new DDLoadParams(0);
        params.limitWifi = true;
        // The parameter list is taken from DivaParamTask before the load request is issued.
        params.extraParams = divaParamTask.getResult();
        // mtwebview_64 is requested when is64Bit is true and mtwebview_32 otherwise, with the
        // NET_ONLY strategy.
        loader.load(AndroidReflectHelper.is64Bit() ? "mtwebview_64" : "mtwebview_32", DDLoadStrategy.NET_ONLY, params, new LoadCallback() {
            @Override
            public void onFail(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(@Nullable DDResource ddResource) {
                // A null resource still counts as success with a null path, so consumers of this
                // result must handle null.
                callback.onSuccess(ddResource == null ? null : ddResource.getLocalPath());
            }
        });
    }

}
