/*
 * Coordinates the upload of location logs through one shared instance. initUploadFile sets
 * everything up once, until unInitUploadFile clears the flag: BabelUtil, the MSS signing proxy,
 * the locate logger paths with the newinstall scan, a connectivity receiver and the cleaner's
 * paths. Uploads go through UploadHelper using the static appContext, which each initUploadFile
 * call overwrites. manualUpload initializes on its first call and only schedules an upload on
 * later ones. retryCachedUploads replays stored time ranges that still have files, and
 * triggerS3Upload starts an upload directly.
 */
package com.meituan.uploadfile;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.mss.MssAuthorizationCallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.mss.MssProxy;
import com.meituan.uploadfile.clouddata.CloudData;
import com.meituan.uploadfile.model.PikeConfig;
import com.meituan.uploadfile.receiver.NetworkStateChangeReceiver;
import com.meituan.uploadfile.s3.IMssUrlResult;
import com.meituan.uploadfile.s3.IMssUrlService;
import com.meituan.uploadfile.s3.S3UrlDataModel;
import com.meituan.uploadfile.s3.XVoiceRetrofit;
import com.meituan.uploadfile.tools.UploadHelper;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.LogS3;
import com.meituan.uploadfile.utils.MUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadFileControl {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile UploadFileControl instance;
    private boolean harshTest = false;
    /**
     * Static and replaced by every initS3Mss call; getMssProxy returns the latest one.
     */
    private static MssProxy mssProxy;
    private String uuid = null;

    private final LogFileManager logFileManager;
    private final UploadHelper uploadHelper;

    /**
     * Null until initUploadFile runs. Uploads and setUUID use it instead of their own context
     * argument.
     */
    private static Context appContext = null;
    private static NetworkStateChangeReceiver networkReceiver = null;
    /**
     * The context the receiver was registered on, kept so that unregistering uses the same one.
     */
    private static Context receiverContext = null;
    private boolean initialized = false;

    // 开关
    private boolean autoUploadEnabled = true;

    private boolean manualUploadEnabled = true;

    /**
     * Public, so instances made here own a cleaner and upload helper separate from the shared
     * instance's.
     */
    public UploadFileControl() {
        this.logFileManager = new LogFileManager();
        this.uploadHelper = new UploadHelper();
    }

    public static UploadFileControl getInstance() {
        if (instance == null) {
            synchronized (UploadFileControl.class) {
                if (instance == null) {
                    instance = new UploadFileControl();
                }
            }
        }
        return instance;
    }

    private void initLocateEnv() {
        // 定位SDK的一些处理
        LocatePosEngineUtil.initPackageName(appContext);
        // The uuid from the logger path setup is passed on to the scan, which AppUninstallMonitor
        // runs only once per process.
        uuid = LocatePosEngineUtil.initLoggerPaths(appContext);

        // 生成-newinstall.sys文件，并且扫描日志文件数量。
        AppUninstallMonitor.getInstance().scanLogFiles(LocatePosEngineUtil.getCellularLoggerPath()
                , LocatePosEngineUtil.getWifiLoggerPath(), uuid);
    }

    private void registerNetworkReceiver(Context context) {
        try {
            // Registers only while no receiver is held. A failure is reported with code 300 and
            // not rethrown.
            if (networkReceiver == null) {
                networkReceiver = new NetworkStateChangeReceiver();
                receiverContext = context;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(networkReceiver, intentFilter);
            }
        } catch (Exception e) {
            BabelUtil.reportLog(300, "initUploadFile", " register receiver " + e.getLocalizedMessage());
        }
    }

    /**
     * For each stored config, caches its start and end times, then checks whether cellular or wifi
     * files remain in that range. If they do, it uploads again; if not, it removes the entry and
     * saves the map. Each entry overwrites the cached times, so after the loop they hold the last
     * entry processed. Removal goes through the iterator so the loop over the same map keeps
     * working.
     */
    public synchronized void retryCachedUploads(Context context) {
        LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload");

        HashMap<String, PikeConfig> configMap = (HashMap<String, PikeConfig>) MUtil.getHashMapData(context, Constants.LOG_CONFIG_KEY, PikeConfig.class);
        if (configMap == null || configMap.isEmpty()) {
            LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, configMap == null || configMap.isEmpty()");
            BabelUtil.reportLog(302, "LocateController", " checkCachedConfigAndRetryUpload, configMap == null || configMap.isEmpty()");
            return;
        }

        LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, configMap.size():" + configMap.size());

        for (Iterator<Map.Entry<String, PikeConfig>> iterator = configMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, PikeConfig> entry = iterator.next();
            String key = entry.getKey();
            PikeConfig value = entry.getValue();
            long startTime = value.startTime;
            long endTime = value.endTime;
            boolean uploadwifi = value.uploadWifiFile;

            MUtil.cacheStartEndTime(context, startTime, endTime);

            // 该时间段内是否还有待上传的文件
            boolean hasCellular = LocatePosEngineUtil.hasNeedUploadCellularFile(context, startTime, endTime);
            boolean hasWifi = LocatePosEngineUtil.hasNeedUploadWifiFile(context, startTime, endTime);

            LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, key:" + key + ", value:" + value);

            if (hasCellular || hasWifi) {
                // 仍有待上传的文件，重新上传
                BabelUtil.reportLog(302, "LocateController", "checkCachedConfigAndRetryUpload, 有需要上传的文件=======剩余的key:" + key + ", value:" + endTime);
                LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, 有需要上传的文件=======剩余的key:" + key + ", value:" + endTime);
                // One upload is started per entry that still has files, so two pending entries
                // start two uploads.
                uploadHelper.uploadFile(appContext, false, uploadwifi);
            } else {
                // 没有待上传的文件，移除该配置
                BabelUtil.reportLog(302, "LocateController", "checkCachedConfigAndRetryUpload, 没有需要上传的文件=======进行删除, key:" + key + ", value.endTime:" + endTime);
                LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, 没有需要上传的文件=======进行删除, key:" + key + ", value.endTime:" + endTime);
                iterator.remove();
                LogS3.debug("pang -- LocateController#checkCachedConfigAndRetryUpload, 删除后, configMap.size():" + configMap.size());
                // 保存更新后的配置
                MUtil.putHashMapData(context, Constants.LOG_CONFIG_KEY, configMap);
            }
        }
    }

    /**
     * 手动上传
     */
    public synchronized void manualUpload(final Context context, final boolean forceUpload) {
        LogS3.debug("pang -- UploadFileControl#initManualUploadFile, isInitilized:" + initialized);

        if (!initialized) {
            BabelUtil.reportLog(302, "UploadFileControl", "initManualUploadFile isInitilized is false");

            // 未初始化时只做初始化
            initUploadFile(context);
            return;
        }

        if (networkReceiver != null) {
            FakeMainThread.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        uploadHelper.uploadFile(appContext, false, forceUpload);
                    } catch (Exception e) {
                        BabelUtil.reportLog(302, "UploadFileControl initManualUploadFile async", e.getLocalizedMessage());
                    }
                }
            }, 10*1000L);
        }
    }

    public synchronized void initUploadFile(Context context) {
        LogS3.debug("pang -- UploadFileControl#initUploadFile, isInitilized:" + initialized);

        // Set before the initialized check, so a repeated call still replaces the context used by
        // later uploads.
        appContext = context;

        if (initialized) {
            return;
        }
        LogS3.debug(" init upload file");
        // Set before the setup steps, so if one of them throws, later calls return early and do
        // not retry it.
        initialized = true;

        BabelUtil.getInstance(context);

        initS3Mss(context);

        // 初始化定位：日志路径，SDK初始化依赖的Package Name，创建newinstall文件等处理
        initLocateEnv();

        // 注册网络广播接收器
        registerNetworkReceiver(context);

        // Last step, so the cleaner's checkOversize finds its paths only after the other setup has
        // run.
        logFileManager.initPaths();
    }

    /**
     * Writes the static uuid in ApplicationInfo, which is separate from the uuid field this class
     * fills from the logger paths.
     */
    public void setUUID(String uuidValue) {
        LogS3.debug("-- UploadFileControl::setUUID:: uuid=" + uuidValue);
        ApplicationInfo instance = ApplicationInfo.getInstance(appContext);
        instance.setUuid(uuidValue);
    }

    public void setHarshTest(boolean isHarshTestTmp) {
        LogS3.debug("-- UploadFileControl::setmIsHarshTest:: isHarshTest = " + isHarshTestTmp);
        this.harshTest = isHarshTestTmp;
    }

    public void triggerS3Upload() {
        // When the cloud flag cancelUploadFileController is set, the receiver is removed first, so later
        // manualUpload calls only re-initialize.
        if (CloudData.getInstance().getConfig().cancelUploadFileController) {
            unInitUploadFile();
        }
        BabelUtil.reportLog(300, "UploadFileControl", "triggerS3Upload");
        // Runs even right after unInitUploadFile, since that only clears the receiver and the
        // flag.
        uploadHelper.uploadFile(appContext, true, false);
    }

    public synchronized void unInitUploadFile() {
        // Cleared even when no receiver is held, so the next manualUpload or initUploadFile sets
        // everything up again.
        initialized = false;
        NetworkStateChangeReceiver localReceiver = networkReceiver;
        if (localReceiver == null) {
            return;
        }
        receiverContext.unregisterReceiver(localReceiver);
        networkReceiver = null;
        receiverContext = null;
        BabelUtil.reportLog(302, "UploadFileControl", "-- UploadFileControl::unInitUploadFile--");

        LogS3.debug("-- UploadFileControl::unInitUploadFile--");
    }

    private void initS3Mss(final Context context) {
        // The callback blocks the calling thread on toBlocking().first() while it fetches a
        // signature.
        mssProxy = MssProxy.create(context, new MssAuthorizationCallbackProxy() {


            @Override
            public String request(final String paramString) {
                try {
                    IMssUrlResult mssUrlResult = null;
                    // An environment of 1 or lower selects the test auth endpoint and marks
                    // MssProxy offline; anything above selects the online endpoint.
                    if (XVoiceRetrofit.environment <= 1) {
                        LogS3.debug("-- UploadfileControl::initS3Mss::test env");
                        MssProxy.setOnlineEnv(false);
                        mssUrlResult = XVoiceRetrofit.getInstance(context).createService(IMssUrlService.class).getDevMssAuth(new S3UrlDataModel(paramString)).toBlocking().first();
                    } else {
                        LogS3.debug("-- UploadfileControl::initS3Mss::formal env");
                        MssProxy.setOnlineEnv(true);
                        mssUrlResult = XVoiceRetrofit.getInstance(context).createService(IMssUrlService.class).getMssAuth(new S3UrlDataModel(paramString)).toBlocking().first();
                    }
                    // A signature is returned only for code 200 with a non-null sighedStr. Any
                    // other result, or an exception, falls through to returning the input string
                    // unchanged.
                    if (mssUrlResult != null) {
                        if (mssUrlResult.code == 200 && mssUrlResult.sighedStr != null) {
                            return mssUrlResult.sighedStr;
                        }
                    }
                    LogS3.debug("-- UploadfileControl::initS3Mss::stringToSign =" + paramString);
                } catch (Exception e) {
                    BabelUtil.reportLog(301, "exception", "MssAuthorizationCallback e is" + e.getMessage());
                }

                return paramString;
            }
        }, "LocateNaviS3Upload");
    }


    public boolean isHarshTest() {
        return harshTest;
    }

    /**
     * Both switches start true and change only through their setters.
     */
    public boolean isAutoUploadEnabled() {
        return autoUploadEnabled;
    }

    public boolean isManualUploadEnabled() {
        return manualUploadEnabled;
    }

    @NonNull
    public LogFileManager getLogFileManager() {
        return logFileManager;
    }

    public MssProxy getMssProxy() {
        return mssProxy;
    }

    public void setServerEnv(int env) {
        XVoiceRetrofit.setEnvironment(env);
    }

    public void setAutoUploadEnabled(boolean autoUploadEnabled) {
        this.autoUploadEnabled = autoUploadEnabled;
    }

    public void setManualUploadEnabled(boolean manualUploadEnabled) {
        this.manualUploadEnabled = manualUploadEnabled;
    }

}
