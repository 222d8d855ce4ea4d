package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The version of the engine package on this device (the newest the delivery loader keeps for this
 * process's architecture), encoded as DivaVersionInfoTask encodes the server's; null if there is
 * none.
 */
public class MTWebViewVersionInfoTask extends StreamTask<Integer> {
    @Depend
    private InitDivaEnvTask initDivaEnvTask;

    @Override
    protected Integer execute() throws Throwable {
        initDivaEnvTask.getResult();
        List<DDResource> local = DDLoaderManager.getLoader("mtwebview").getCachedResources(
                DDLoaderManager.getContext(), AndroidReflectHelper.is64Bit() ? "mtwebview_64" : "mtwebview_32");
        if (local.isEmpty() || !Pattern.matches("(\\d+)\\.\\d{1,3}\\.\\d{1,2}", local.get(0).getVersion())) {
            return null;
        }
        String[] splited = local.get(0).getVersion().split("\\.");
        return Integer.parseInt(splited[0]) * 100 * 1000 + Integer.parseInt(splited[1]) * 100 + Integer.parseInt(splited[2]);
    }
}
