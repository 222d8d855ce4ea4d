/*
 * Debug check that exercises the event bus and both preference stores in the current process. init
 * posts a background event, writes test values in the main process only, and later posts a
 * foreground event and logs what each store returns. Both stores are opened when the class loads,
 * so CommonAgent must already have its application by then.
 */
package com.meituan.banma.base.common.debug;

import com.meituan.banma.base.common.AppInfo;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.base.common.bus.BusProvider;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.base.common.sharepreferences.SharePreferencesFactory;
import com.meituan.banma.base.common.utils.ProcessUtil;

public class TestComponent {

    public static String  TAG           = "banmabase";
    static int            processType;
    static String         privateSpKey  = "pKey";
    static String         multiSpKey    = "mKey";
    static ISharePreferences privateSp;
    static ISharePreferences multiSp;

    static {
        privateSp = SharePreferencesFactory.getSystemPreferences(CommonAgent.getApplication(),
            "testp");
        multiSp =
            SharePreferencesFactory.getJsonPreferences(CommonAgent.getApplication(), "testm");
    }

    public static void init(int precence) {
        LogUtils.logError(TAG, "TestComponent init " + ProcessUtil.getCurrentProcessName());
        processType = precence;
        new TestComponent();
        // This post may run on a ThreadManager thread; BMBus moves it to the main thread.
        ThreadManager.schedule(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(new TestEvents.TestBackgroundEvent());
            }
        }, 3000);

        // The write is synchronous and comes before the delayed read, so in the main process the
        // later read finds the values just written.
        writeTestSp();
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(new TestEvents.TestForegroundEvent());
                readTestSp();
                LogUtils.logError(TAG, "appinfo = " + AppInfo.describe());
            }
        }, 4000);

    }

    public static void readTestSp() {
        // "null" is the default, logged when the key is absent in this process.
        LogUtils.logError(TAG, "read private sp = " + privateSp.getString(privateSpKey, "null") + "，process:" + ProcessUtil.getCurrentProcessName());

        LogUtils.logError(TAG,
            "read multi sp = " + multiSp.getString(multiSpKey, "null") + "，process:" + ProcessUtil.getCurrentProcessName());

    }

    public static void writeTestSp() {
        if (ProcessUtil.isMainProcess(CommonAgent.getApplication())) {
            LogUtils.logError(TAG, "writeTestSp");
            privateSp.putString(privateSpKey, "haha");
            multiSp.putString(multiSpKey, "ouou");
        }
    }
}
