/*
 * Configures the crash reporter through a lazily created singleton. Its getters supply the token,
 * uuid, user id, process name and an environment JSON string. They also build the crash capture
 * options from HornService switches with defaults. Each call to getCrashReportStrategy hands out a
 * new DefaultStrategy, which caps how many Java and native crashes are reported within a day and
 * keeps its counters in SharedPreferences so the cap holds across restarts.
 */
package com.sankuai.saas.foundation.log.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.snare.SnareConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.EnvironmentService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

public final class CrashReporterConfigImpl extends CrashReporterConfig {

    private CrashReporterConfigImpl() {}

    private static class InnerHolder {
        private static final CrashReporterConfig INSTANCE = new CrashReporterConfigImpl();
    }

    public static CrashReporterConfig getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getToken() {
        return SaContext.getPerfAppToken();
    }

    @Override
    public SnareConfig getSnareConfig() {
        SnareConfig snareConfig = new SnareConfig()
                .enableJavaCrash()
                .enableNativeCrash()
                .enableAnr();
        HornService hornService = BundlePlatform.getService(HornService.class, true);

        // Beta builds dump detailed info and others dump only brief info. The choice is made
        // before the Horn-driven options, so both paths receive those options.
        snareConfig = SaContext.isBeta() ? snareConfig.dumpDetailInfo() : snareConfig.dumpBriefInfo();

        // Each option is read from HornService with the default shown. When a switch is missing,
        // fd dumps, ELF hashes, memory maps and other-thread dumps stay on, with 200 logcat lines
        // and at most 20 other threads.
        snareConfig = snareConfig.setDumpFds(hornService.getBoolean("log_crash_dumpFds", true)) // 是否dump fd
                .setLogcatLines(hornService.getInt("log_crash_maxLogcatLines", 200)) // 200行logcat日志
                .setDumpElfHash(hornService.getBoolean("log_crash_dumpElfHash", true))
                .setDumpMemoryMap(hornService.getBoolean("log_crash_dumpMemoryMap", true)) // 收集maps信息
                .setDumpOtherThreads(hornService.getBoolean("log_crash_dumpOtherThread", true))
                .setDumpOtherThreadsCountMax(hornService.getInt("log_crash_dumpOtherThreadCountMax", 20));
        // stderr and thread info are stored only when their switches are turned on; fd and memory
        // info are stored unless their switches are turned off.
        if (hornService.getBoolean("log_crash_storeStderr", false)) {
            snareConfig = snareConfig.storeStderr();
        }
        if (hornService.getBoolean("log_crash_storeThreadInfo", false)) {
            snareConfig = snareConfig.storeThreadInfo();
        }
        if (hornService.getBoolean("log_crash_storeFDInfo", true)) {
            snareConfig = snareConfig.storeFdInfo();
        }
        if (hornService.getBoolean("log_crash_storeMemorInfo", true)) {
            snareConfig = snareConfig.storeMemoryInfo();
        }
        return snareConfig;
    }

    @Override
    public String getUuid() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String getUserId() {
        return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
    }

    @Override
    public String getProcessName() {
        String pname = Utils.getCurrentProcessName();
        return StringUtils.getOrDefaultIfEmpty(pname, "");
    }

    @Override
    public CrashReportStrategy getCrashReportStrategy() {
        return new DefaultStrategy(SaContext.getContext());
    }

    @Override
    public String getCrashOption() {
        Map<String, Object> map = new HashMap<>();

        EnvironmentService environmentService = BundlePlatform.getService(EnvironmentService.class);
        JSONObject jsonObject = environmentService.getEnvironment(null);

        // The environment object's entries are copied into the map. When it is null the map stays
        // empty and the result is "{}".
        if (jsonObject != null) {
            map.putAll(jsonObject);
        }
        return JSON.toJSONString(map);
    }

    // 限制一天内每类崩溃的上报次数
    class DefaultStrategy implements CrashReportStrategy {
        /**
         * One private preferences file, named by this prefix plus "_CrashReporter", holds both
         * counters together with the shared window start "baseCrashReportTime".
         */
        private static final String SP_PREFIX = "SaaSCrashReportStrategy";
        private static final String PREF_JAVA_EXCEPTION_COUNT = "java_crash_report_count";
        private static final String PREF_JNI_EXCEPTION_COUNT = "jni_crash_report_count";

        private static final int crashReportCount = 5;
        /**
         * 24 * 60 * 60000 = 86,400,000 ms, so the window is a full day.
         */
        private static final long TIME_ONE_HOUR = 24 * 60 * 60000; // ms

        private Context context;

        private DefaultStrategy(Context context) {
            this.context = context;
        }

        @Override
        public synchronized boolean needReport(String crashInfo, boolean isJava) {
            try {
                Context context = this.context;
                // Without a context nothing can be counted, so every crash is reported.
                if (context == null) {
                    return true;
                }

                SharedPreferences sharedPreferences = context.
                        getSharedPreferences(SP_PREFIX + "_CrashReporter", Context.MODE_PRIVATE);
                String countKey = "";
                if (isJava) {
                    countKey = PREF_JAVA_EXCEPTION_COUNT;
                } else {
                    countKey = PREF_JNI_EXCEPTION_COUNT;
                }
                if (TextUtils.isEmpty(countKey)) {
                    return true;
                }

                long currentTime = System.currentTimeMillis();
                // A missing window start reads as 0, so the very first crash takes the reset
                // branch.
                long lastReportTime = sharedPreferences.getLong("baseCrashReportTime", 0);

                long timeTmp = currentTime - lastReportTime;

                int crashCountTmp = sharedPreferences.getInt(countKey, 0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A zero or negative difference, such as after the clock is set back, also falls
                // through to the reset branch and starts a new window.
                if (timeTmp > 0 && timeTmp < TIME_ONE_HOUR) {
                    if (crashCountTmp >= crashReportCount) {
                        return false;
                    } else {
                        editor.putInt(countKey, crashCountTmp + 1);
                        // commit writes synchronously, so the new count is stored before the
                        // process may end because of the crash.
                        editor.commit();
                        return true;
                    }
                } else {
                    editor.putLong("baseCrashReportTime", currentTime);
                    editor.putInt(PREF_JAVA_EXCEPTION_COUNT, 0);
                    editor.putInt(PREF_JNI_EXCEPTION_COUNT, 0);
                    editor.putInt(countKey, 1);
                    editor.commit();
                    return true;
                }
            } catch (Throwable e) {
                // Any failure while reading or writing preferences is logged, and the crash is
                // then reported anyway.
                SaLogger.errorWithThrowable("DefaultStrategy",
                        "crash report strategy error", e);
            }
            return true;
        }
    }
}
