/*
 * Singleton entry point of the WiFi module. init stores the host context and configuration and
 * copies scan and report settings into MatrixConfig. It then brings up the common agent, logging,
 * DataBoard, AppClock, the UUID source and Link in that order, and finally marks the instance
 * initialized. scanWifi, startMonitor and stopMonitor forward to WifiTracker only after init;
 * before that they just log and return.
 */
package com.meituan.banma.matrix.wifi;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.sharepreferences.SharePreferencesFactory;
import com.meituan.banma.base.common.uuid.UUIDProvider;
import com.meituan.banma.base.common.uuid.UuidDataSource;
import com.meituan.banma.databoard.DataBoard;
import com.meituan.banma.databoard.PrivacyCipsAdapter;
import com.meituan.banma.matrix.wifi.config.BaseHostConfig;
import com.meituan.banma.matrix.wifi.config.LocalLogger;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;
import com.meituan.banma.matrix.wifi.link.Link;
import com.meituan.banma.matrix.wifi.log.MatrixLog;
import com.meituan.banma.matrix.wifi.time.AppClock;

public class MatrixWiFi {

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    /**
     * Public and static, so any caller can change it. Starts at MODE_ONE.
     */
    public static int currentMode = MODE_ONE;

    private static final String TAG = "MatrixWiFi";
    /**
     * Set only at the end of init. If any step throws it stays false, and a later init repeats
     * every step.
     */
    public boolean initialized;
    public Context appContext;
    public IMatrixWiFi config;


    private MatrixWiFi() {
    }

    private static class SingletonHolder {
        private static final MatrixWiFi instance = new MatrixWiFi();
    }

    public static MatrixWiFi getInstance() {
        return SingletonHolder.instance;
    }

    private void initCommonAgent(Context context) {
        CommonAgent.Config config = new CommonAgent.Config();
        config.setLogHandler(new LocalLogger());
        CommonAgent.initWithHostContext(new BaseHostConfig(context), false);
        CommonAgent.initialize(config);
    }

    private void applyConfig() {
        // The switch is stored as 1 or 0, and the period and interval are copied unchanged.
        MatrixConfig.uploadEnabled = config.wifiScanSwitch() ? 1 : 0;
        MatrixConfig.queryLimit = config.wifiScanPeriod();
        MatrixConfig.reporterInterval = config.dataReportInterval();

        //e国上报切换
        if (!TextUtils.isEmpty(config.eUserToken())) {
            // A non-empty eUserToken switches the report path. An empty or null token leaves the
            // MatrixConfig value as it was.
            MatrixConfig.reportRelativeUrl = "iot/iotSDKDataReportEp";
        }
    }

    private void initUuid(){
        // Stores the UUID in the JSON preferences file named APP_UUID under the key of the same
        // name, reading with an empty default. Each call builds a new adapter.
        UUIDProvider.setDataSource(new UuidDataSource() {
            @Override
            public void saveUuid(String uuid) {
                new PrivacyCipsAdapter(SharePreferencesFactory.getJsonPreferences(CommonAgent.getApplication(), "APP_UUID")).putString("APP_UUID", uuid);
            }
            @Override
            public String getUuid() {
                return new PrivacyCipsAdapter(SharePreferencesFactory.getJsonPreferences(CommonAgent.getApplication(), "APP_UUID")).getString("APP_UUID", "");
            }
        });
        // Needs the data source set just above and appContext, which init assigns before calling
        // this.
        UUIDProvider.buildUUID(appContext, null);
    }

    public void init(@NonNull Context context, @NonNull IMatrixWiFi config) {

        if (initialized) {
            MatrixLog.logDebug(TAG, "MatrixWiFi is already initialized!");
            return;
        }

        appContext = context;

        this.config = config;

        applyConfig();

        initCommonAgent(context);

        MatrixLog.setLogger(config.log());

        DataBoard.init(context);

        AppClock.init(context);

        initUuid();

        Link.init(context);

        initialized = true;
    }

    public void scanWifi(int event) {
        if (!initialized) {
            MatrixLog.logDebug(TAG, "MatrixWiFi is not initialized!");
            return;
        }
        // WifiTracker.getInstance builds the tracker from appContext and config, which is why
        // these methods require init first.
        WifiTracker.getInstance().scanNow(event);
    }

    public void startMonitor() {
        if (!initialized) {
            MatrixLog.logDebug(TAG, "MatrixWiFi is not initialized!");
            return;
        }
        WifiTracker.getInstance().startMonitor();
    }

    public void stopMonitor() {
        if (!initialized) {
            MatrixLog.logDebug(TAG, "MatrixWiFi is not initialized!");
            return;
        }
        WifiTracker.getInstance().stopMonitor();
    }
}
