/*
 * Builds launch-protection settings from a locally cached remote configuration and installs them
 * on LaunchDefender. configSafeModeBeforeLaunch is the entry point. On its first call it queues
 * work on a serial executor: the work tags the defender with the user id and UUID, creates a
 * DefendHorn, runs init to fill the fields from the cache, and hands the instance to the defender
 * as its Horn config. The overridden Config getters just return those fields, so their values are
 * fixed once init finishes.
 */
package com.sankuai.saas.foundation.boot.safemode;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.metrics.Config;
import com.meituan.metrics.LaunchDefender;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefendHorn extends Config {

    /**
     * Static guard that lets only the first call of configSafeModeBeforeLaunch schedule work;
     * later calls return at once.
     */
    private static boolean hasSet = false;

    /**
     * Defaults for when the cache is empty or lacks a key; they match the fallback values passed
     * to the opt calls in init.
     */
    private boolean enable = false;
    private int sample = 0;
    private boolean enableClean = false;
    private boolean enableReportCorruption = false;
    private boolean enableReportHistoryExitInfo = false;
    private boolean enableReportTrace = false;
    private long recoverMillis = Long.MAX_VALUE;
    private long howLongEndMillis = 5000L;
    private boolean strictMode = true;

    @Override
    public boolean enable() {
        return enable;
    }

    @Override
    public int reportSample() {
        return sample;
    }

    @Override
    public boolean enableClean() {
        return enableClean;
    }

    @Override
    public boolean enableReportCorruption() {
        return enableReportCorruption;
    }

    @Override
    public boolean enableReportHistoryExitInfo() {
        return enableReportHistoryExitInfo;
    }

    @Override
    public boolean enableReportTrace() {
        return enableReportTrace;
    }

    @Override
    public long recoverMillis() {
        return recoverMillis;
    }

    @Override
    public long howLongEndMillis() {
        return howLongEndMillis;
    }

    @Override
    public boolean strictMode() {
        return strictMode;
    }

    public static void configSafeModeBeforeLaunch() {
        if (hasSet) {
            return;
        }
        hasSet = true;
        Jarvis.obtainSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The id tagging and the config install sit in separate catch-all blocks, so a
                // failed user id or UUID lookup still lets the config be installed.
                try {
                    LaunchDefender.getInstance().getExt().setUserId(Long.toString(BundlePlatform.getService(AccountService.class).getUserId()));
                    LaunchDefender.getInstance().getExt().setUuid(SaContext.getUuidAndReportIfEmpty());
                } catch (Throwable ignore) {

                }

                try {
                    DefendHorn defendHorn = new DefendHorn();
                    defendHorn.init();
                    LaunchDefender.getInstance().getExt().setHornConfig(defendHorn);
                } catch (Throwable ignore) {

                }
            }
        });
    }

    public void init() {
        // The cached value is read before registering, so this instance is filled from what was
        // already cached. The registration callback is empty, so later updates never change these
        // fields.
        final String result = Horn.accessCache("empower_andriod_launch_protect_config");
        Map<String, Object> map = new HashMap<>();
        // Manufacturer and device are passed as parameters with the registration.
        map.put("manufacture", Build.MANUFACTURER);
        map.put("device", Build.DEVICE);
        Horn.register("empower_andriod_launch_protect_config", new HornCallback() {
            @Override
            public void onChanged(boolean b, final String s) {
            }
        }, map);
        // A literal "null" string, an empty string or a null result leaves every default in place.
        if (!"null".equals(result) && !TextUtils.isEmpty(result)) {
            try {
                // Example: {"enable":true,"sample":10} sets enable to true and sample to 10, while
                // the other fields keep their fallbacks, such as recoverMillis Long.MAX_VALUE and
                // howLongEndMillis 5000.
                JSONObject jsonObj = new JSONObject(result);
                this.enable = jsonObj.optBoolean("enable", false);
                this.sample = jsonObj.optInt("sample", 0);
                this.enableClean = jsonObj.optBoolean("enable_clean", false);
                this.enableReportCorruption = jsonObj.optBoolean("report_corruption", false);
                this.enableReportHistoryExitInfo = jsonObj.optBoolean("report_history_exit", false);
                this.enableReportTrace = jsonObj.optBoolean("report_trace", false);
                this.recoverMillis = jsonObj.optLong("recover_millis", Long.MAX_VALUE);
                this.howLongEndMillis = jsonObj.optLong("how_long_end_millis", 5000L);
                this.strictMode = jsonObj.optBoolean("strict_mode", true);
            } catch (Throwable e) {
                // The opt getters do not throw, so a failure comes from the JSONObject constructor
                // before any field is set. Every field therefore keeps its default and protection
                // stays disabled.
                this.enable = false;
            }
        }
    }
}
