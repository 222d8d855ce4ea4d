package com.sankuai.erp.print.support.printerapp;

import android.os.Build;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.print.v2.AndroidCashBox;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 打印APP模式下的开钱箱
 */
public class PrintAppAndroidCashBox extends AndroidCashBox {
    private static final Logger logger = LoggerFactory.getLogger("PrintAppAndroidCashBox");
    /**
     * Assigned in the static block, which runs after modelVersions is created, so the table is
     * already filled before INSTANCE is used from outside.
     */
    static final PrintAppAndroidCashBox INSTANCE;

    private PrintAppAndroidCashBox() {
    }

    // 打印APP中支持本地开钱箱的设备型号及所需的最低打印APP版本
    private static final Map<String, Integer> modelVersions = new HashMap<>();

    /**
     * 当前设备在打印APP中是否支持本地开钱箱
     */
    private boolean isPrintAppCashBoxMode() {
        int version = PrintAppSupportHelper.getAppVersion(AndroidEnvironment.getContext());
        // Older apps cannot answer the question themselves, so the model table decides; newer apps
        // report support directly.
        if (version < PrintAppVersion.VERSION_2_1_0_0.versionCode) {
            // Testing containsKey first means get never returns null here, so the Integer unboxing
            // is never done on a missing model. For example, Build.MODEL "T2" passes once the app
            // version is at least VERSION_1_2_0_4; any model not in the table gives false.
            if (modelVersions.containsKey(Build.MODEL) && modelVersions.get(Build.MODEL) <= version) {
                return true;
            }
            return false;
        }
        return PrintAppManager.getInstance().isLocalCashBoxSupported();
    }

    @Override
    public boolean supportsDriver(Driver driver) {
        // Rejects null and any instance of this class. Otherwise the driver's own config decides,
        // and a driver with no config is accepted.
        if (driver == null || driver instanceof PrintAppAndroidCashBox) {
            return false;
        }

        if (driver.getDriverConfig() != null) {
            return driver.getDriverConfig().getCanOpenCash();
        }
        return true;
    }

    @Override
    public void openCashBox() {
        // Without a model string, neither the app path nor the inherited path is tried, so the
        // call quietly does nothing.
        if (Build.MODEL == null) {
            return;
        }
        try {
            if (PrintAppSupportHelper.isAppInstalled(AndroidEnvironment.getContext())) {
                PrintAppManager.getInstance().openDrawer();
                // On a device the app does not support locally, both the app request and the
                // inherited open run one after the other.
                if (!isPrintAppCashBoxMode()) {
                    super.openCashBox();
                }
            } else {
                super.openCashBox();
            }
        } catch (Exception e) {
            // The fallback runs whatever step threw, so the drawer may be asked twice if
            // openDrawer succeeded and a later call failed.
            super.openCashBox();
            logger.errorWithCause("PrintAppAndroidCashBox->openCashBox ->开钱箱失败", e);
        }
    }

    static {
        INSTANCE = new PrintAppAndroidCashBox();

        // Models are grouped by the minimum app version that opens their drawer locally.
        modelVersions.put("dpos", PrintAppVersion.VERSION_1_2_0_2.versionCode);
        modelVersions.put("TPS650", PrintAppVersion.VERSION_1_2_0_2.versionCode);
        modelVersions.put("TPS615", PrintAppVersion.VERSION_1_2_0_2.versionCode);
        modelVersions.put("D1", PrintAppVersion.VERSION_1_2_0_2.versionCode);

        modelVersions.put("ACR1.1", PrintAppVersion.VERSION_1_2_0_3.versionCode);
        modelVersions.put("T1Host-P-A-CM", PrintAppVersion.VERSION_1_2_0_3.versionCode);

        modelVersions.put("ACR2.0", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("MT-A4", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("MT-A5", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("MTDP-618A", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("MTDP-619A", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("TPS650mt1", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("MT-A1", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("TPS680", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("D1s", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("T2", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("L1531", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("D1s_d", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("N2", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("N2_d", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("S12", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("S25", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("S25X", PrintAppVersion.VERSION_1_2_0_4.versionCode);
        modelVersions.put("ZQ-A8056", PrintAppVersion.VERSION_1_2_0_4.versionCode);

        modelVersions.put("DCS-S1", PrintAppVersion.VERSION_2_0_0_0.versionCode);
        modelVersions.put("DCS-26D", PrintAppVersion.VERSION_2_0_0_0.versionCode);
    }
}
