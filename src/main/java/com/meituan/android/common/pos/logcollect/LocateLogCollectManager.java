/*
 * Singleton that runs location log collection in steps: init saves the ids, prepares
 * LocateController and the uploader, and checks whether the native library named by SO_NAME is
 * available. If it is not, a Handler checks again every 8 seconds. startLogCollect records that a
 * start was asked for and starts at once if the engine is loaded, or loads it if the library is
 * ready; otherwise the polling handler loads it and starts later. The public methods that change
 * state and the handler all lock the instance, so the soReady, soLoaded, startRequested and
 * collecting flags change under one monitor.
 */
package com.meituan.android.common.pos.logcollect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.pos.EngineInstance;
import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.IUploadListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.android.common.pos.utils.RaptorUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;
import com.meituan.uploadfile.utils.LogS3;

public class LocateLogCollectManager {
    private static final String TAG = "LocateLogCollectManager";

    private static final LocateLogCollectManager INSTANCE = new LocateLogCollectManager();
    /**
     * Null until init succeeds; getCityId returns null until then.
     */
    private LogCollectBaseData baseData = null;
    private Context context = null;
    private boolean soReady = false;
    private boolean soLoaded = false;
    /**
     * Set by startLogCollect and never cleared, so the poll handler and any later start call know
     * that collection is wanted.
     */
    private boolean startRequested = false;
    /**
     * True only between a successful startLogCollectNow and stopLogCollect; it gates
     * reportLocation and blocks a second start.
     */
    private boolean collecting = false;
    private Handler handler = null;
    private final int checkSoMessage = 1002;
    private int uploadCount = 0;
    /**
     * Set only when the library is missing at init, so the reported load gap is measured from that
     * moment.
     */
    private long soLoadStartTime = 0;

    /**
     * Forwarded only while collecting; calls made before start or after stop are dropped.
     */
    public synchronized void reportLocation(double latitude, double longitude) {
        if (!collecting) {
            return;
        }
        // the same point, three times, separated by ';'
        String merger = latitude + "," + longitude + ";" + latitude + "," + longitude + ";" + latitude + "," + longitude;
        // For example, 39.9 and 116.4 become "39.9,116.4;39.9,116.4;39.9,116.4".
        LocateController.getInstance().setEngineParam(1, merger);
    }

    public String getCityId() {
        if (baseData == null) {
            return null;
        }
        return baseData.getCityId();
    }

    private void initLocateController() {
        LocateController controller = LocateController.getInstance();
        controller.setUuid(baseData.getUuid());
        controller.initContext(context);
    }

    /**
     * Returns without any change if context is null or uuid or cityId is empty, so every later
     * step then has no base data.
     */
    public synchronized void init(Context context, int appId, String uuid, String cityId) {
        if (context == null || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(cityId)) {
            return;
        }
        LogS3.debug(TAG + "::init");
        this.context = context;
        baseData = new LogCollectBaseData(appId, uuid, cityId);

        RaptorUtil.getInstance().init(context);
        initLocateController();
        LocateController.getInstance().initUpload(context, 1, uploadListener);

        // polls until the engine so is available, then loads it if collection was requested
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (LocateLogCollectManager.this) {
                    soReady = DynloaderProxy.available(SO_NAME, 1);
                    LogS3.debug(TAG + " handleMessage mIsSoReady:" + soReady);
                    if (!soReady) {
                        // Not ready yet: check again in 8000 ms, and keep doing so until the
                        // library appears or stopLogCollect clears the queue.
                        handler.sendEmptyMessageDelayed(checkSoMessage, 8000);
                        return;
                    }
                    long soLoadEndTime = SystemClock.elapsedRealtime();

                    // Whole seconds by integer division, for example 8500 ms becomes 8.
                    long gap = (soLoadEndTime - soLoadStartTime)/1000;
                    RaptorUtil.getInstance().reportSoLoadTimeGap(gap);
                    // The engine is loaded here only if a start was already asked for; otherwise
                    // loading waits for startLogCollect.
                    if (startRequested && !collecting) {
                        LogS3.debug(TAG + "handleMessage call load so:");
                        soLoaded = EngineInstance.getInstance().initEngine(LocateLogCollectManager.this.context);
                        if (soLoaded) {
                            RaptorUtil.getInstance().reportLoadSoSuccess();
                            startLogCollect();
                        }
                    }
                }
            }
        };
        // Must come after the handler is assigned, because checkSoAndLoad posts to it.
        checkSoAndLoad();
        RaptorUtil.getInstance().reportInitTimes();
        LogS3.debug("logcoll: " + TAG + ":init:isSoReady:" + soReady);
    }

    /**
     * When the library is already available this does nothing, and loading happens in
     * startLogCollect. When it is missing, it stores the start time, still tries initEngine once,
     * and starts the 8-second polling.
     */
    private void checkSoAndLoad() {
        soReady = DynloaderProxy.available(SO_NAME, 1);
        if (!soReady) {
            soLoadStartTime = SystemClock.elapsedRealtime();
            LogS3.debug(TAG + "handleMessage call available:" + soReady);
            soLoaded = EngineInstance.getInstance().initEngine(context);
            LogS3.debug(TAG + "handleMessage call loadso:" + soLoaded);
            handler.sendEmptyMessageDelayed(checkSoMessage, 8000);
        }
    }

    private final ILocateListener locateListener = new ILocateListener() {
        @Override
        public void onLocated(LocationInfoData locationInfoData) {

        }
    };

    /**
     * If the engine is not loaded and the library is not ready, this only sets startRequested and
     * the poll handler finishes the start. reportStartLog runs on every call, whatever the
     * outcome.
     */
    public synchronized void startLogCollect() {
        startRequested = true;
        if (soLoaded) {
            LogS3.debug(TAG + "startLogCollect so load true");
            startLogCollectNow();
        } else {
            LogS3.debug(TAG + "startLogCollect soload:" + soLoaded + ", soready:" + soReady);
            if (soReady) {
                soLoaded = EngineInstance.getInstance().initEngine(context);
                LogS3.debug(TAG + "startLogCollect mIsSoLoaded:" + soLoaded);
                if (soLoaded) {
                    RaptorUtil.getInstance().reportLoadSoSuccess();
                    startLogCollectNow();
                }
            }
        }
        RaptorUtil.getInstance().reportStartLog();
    }

    /**
     * Called with the lock held by startLogCollect or the handler; the collecting check makes
     * repeated starts no-ops.
     */
    private void startLogCollectNow() {
        if (collecting) {
            return;
        }
        RaptorUtil.getInstance().reportRealStartLog();

        LogS3.debug(TAG + "startLogCollect " + "realStartLogCollect");

        AppProxy.setLocationChannel(AppProxy.LocationChannel.MEITUAN);
        LocationUtils.setUuid(baseData.getUuid());
        // The locator created here is handed to LocateController below; the order is uploader,
        // then LocateController.init, then the locator, uuid and start.
        MasterLocator masterLocator = AppProxy.createMasterLocator(context,
                "YOUR_MASTER_LOCATOR_KEY", 1);

        // 1. file uploader
        LocateController.getInstance().initUpload(context, 1, LocateLogCollectManager.this.uploadListener);
        // 2. locator
        LocateController.init(context, null);
        LocateController controller = LocateController.getInstance();
        controller.initWithMasterLocator(masterLocator);
        controller.setUuid(baseData.getUuid());
        controller.startLocate2(locateListener, 2, 1);
        // Set only after startLocate2, so reportLocation starts forwarding once locating is
        // running.
        collecting = true;
    }

    /**
     * Cancels pending library checks as well. soLoaded and startRequested are kept, so a later
     * startLogCollect restarts right away.
     */
    public synchronized void stopLogCollect() {
        LogS3.debug("stopLogCollect");
        if (collecting) {
            LocateController.getInstance().stopLocate2(locateListener);
        }

        if (handler != null) {
            // A null token removes every pending message and callback, including the 8-second
            // check.
            handler.removeCallbacksAndMessages(null);
        }

        collecting = false;
    }

    public static LocateLogCollectManager getInstance() { return INSTANCE; }

    private final IUploadListener uploadListener = new IUploadListener() {
        @Override
        public void onUploadComplete() {
            LogS3.debug("realStartLogCollect");
            RaptorUtil.getInstance().reportS3LogSuccess();
            // Counts completed uploads for getUploadCount.
            uploadCount++;
        }
    };

    public int getUploadCount() {
        return uploadCount;
    }

    private static final String SO_NAME = "naviengine";
}
