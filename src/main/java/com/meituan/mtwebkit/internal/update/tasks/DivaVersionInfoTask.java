/*
 * Fetches the remote metadata of the architecture-specific mtwebview resource and turns its
 * version string into one integer. It first takes InitDivaEnvTask's result, then queries the
 * loader with the DivaParamTask parameters, and completes asynchronously. A well-formed version
 * yields the integer. An empty or null list, or a version that doesn't match the pattern, yields
 * null. A loader failure is passed to onFailure.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.MultiLoadCallback;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.task.TaskCallback;
import com.meituan.mtwebkit.internal.task.TaskException;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class DivaVersionInfoTask extends StreamTask<Integer> {
    @Depend
    private InitDivaEnvTask initDivaEnvTask;
    @Depend
    private DivaParamTask divaParamTask;

    @Override
    protected void executeAsync(final TaskCallback<Integer> callback) throws TaskException {
        initDivaEnvTask.getResult();
        DDLoader loader = DDLoaderManager.getLoader("mtwebview");
        DDLoadParams params = new DDLoadParams(0);
        params.extraParams = divaParamTask.getResult();
        loader.fetchRemoteResources(Collections.singleton(AndroidReflectHelper.is64Bit() ? "mtwebview_64" : "mtwebview_32"), params, new MultiLoadCallback() {
            @Override
            public void onSuccess(@Nullable List<DDResource> list) {
                if (list == null || list.isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }
                // Pattern.matches must match the whole string: digits, a 1–3 digit minor and a 1–2
                // digit patch, so "1.2.3-beta" or "1.2" yields null. Only the first resource in
                // the list is checked.
                if (Pattern.matches("(\\d+)\\.\\d{1,3}\\.\\d{1,2}", list.get(0).getVersion())) {
                    String[] splited = list.get(0).getVersion().split("\\.");
                    int major = Integer.parseInt(splited[0]);
                    int minor = Integer.parseInt(splited[1]);
                    int patchVersion = Integer.parseInt(splited[2]);
                    // Example: "87.0.5" gives 87*100000 + 0*100 + 5 = 8700005. The digit limits
                    // keep minor*100 below 100000 and the patch below 100, so the three fields
                    // never overlap.
                    Integer version = major * 100 * 1000 + minor * 100 + patchVersion;
                    callback.onSuccess(version);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
