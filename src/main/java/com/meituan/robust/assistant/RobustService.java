/*
 * Runs a patch job inside a started service and ends its own process when the job finishes.
 * startVerifyService works only from the main process and packs the patch identity values into
 * intent extras. onStartCommand unpacks them, builds a PatchManipulateImpl and hands it to
 * PatchHelper together with a start/end callback. When the callback's end runs, an empty string is
 * written to the pre-verify file and the process hosting the service is killed.
 */
package com.meituan.robust.assistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meituan.robust.assistant.process.ProcessSafeWriteFile;
import com.meituan.robust.resource.util.ProcessUtil;

import java.io.File;
import java.io.IOException;

public class RobustService extends Service {
    private static final String PATCH_APP_VERSION = "PATCH_APP_VERSION";
    private static final String PATCH_CHANNEL = "PATCH_CHANNEL";
    private static final String PATCH_USER_ID = "PATCH_USER_ID";
    private static final String PATCH_APK_HASH = "PATCH_APK_HASH";
    private static final String PATCH_UUID = "PATCH_UUID";
    private static final String PATCH_USE_STRATEGY = "PATCH_USE_STRATEGY";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no patch data, so nothing is executed.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String appVersion = intent.getStringExtra(PATCH_APP_VERSION);
        String channel = intent.getStringExtra(PATCH_CHANNEL);
        // Missing extras fall back to 0 for the user id and 1001 for the strategy flag; missing
        // string extras arrive as null.
        long userId = intent.getLongExtra(PATCH_USER_ID, 0);
        String apkHash = intent.getStringExtra(PATCH_APK_HASH);
        String uuid = intent.getStringExtra(PATCH_UUID);
        int userStrategyFlag = intent.getIntExtra(PATCH_USE_STRATEGY, 1001);

        PatchExecutorStartEndCallBack patchExecutorStartEndCallBack = new PatchExecutorStartEndCallBack() {
            @Override
            public void start() {

            }

            @Override
            public void end() {
                try {
                    File file = new File(PreVerifyUtils.PATCH_VERIFY_FILE);
                    // Writes empty content through ProcessSafeWriteFile using the
                    // PATCH_VERIFY_FILE_LOCK lock. An IOException is ignored, and the process is
                    // killed either way.
                    Boolean writeResult = new ProcessSafeWriteFile(file, "", PreVerifyUtils.PATCH_VERIFY_FILE_LOCK).perform();
                } catch (IOException e) {
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        PatchManipulateImpl patchManipulate = new PatchManipulateImpl(appVersion, channel, userId, apkHash, uuid, userStrategyFlag, null);
        // The same PatchManipulateImpl is passed as both of the first two arguments.
        PatchHelper.getInstance(getApplication()).execute(patchManipulate, patchManipulate, patchExecutorStartEndCallBack);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启服务
     */
    public static void startVerifyService(Context context, String appVersion, String channel,
                                          long userId, String apkHash, String uuid, int userStrategyFlag) {
        //只在主进程执行
        if (!ProcessUtil.isMainProcess(context)) {
            // Calls from any other process return without starting the service.
            return;
        }


        //启动服务
        Intent intent = new Intent(context, RobustService.class);
        intent.putExtra(PATCH_APP_VERSION, appVersion);
        intent.putExtra(PATCH_CHANNEL, channel);
        intent.putExtra(PATCH_USER_ID, userId);
        intent.putExtra(PATCH_APK_HASH, apkHash);
        intent.putExtra(PATCH_UUID, uuid);
        intent.putExtra(PATCH_USE_STRATEGY, userStrategyFlag);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service works only through startService.
        return null;
    }
}
