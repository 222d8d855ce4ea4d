/*
 * Supplies the launch-protection library with this app's environment. That covers the safe-mode
 * screen's resources, the implementation layer and stage objects, files to keep during cleaning,
 * the launcher activity, the reporting project and token, version info and a disabled fallback
 * config. The implementation layer wraps SaasLaunchDefender and the stage receives this env. Each
 * is created lazily, once per env instance.
 */
package com.sankuai.saas.foundation.boot.safemode;

import android.content.Context;

import com.meituan.metrics.Config;
import com.meituan.metrics.Env;
import com.meituan.metrics.ILaunchDefender;
import com.meituan.metrics.IStage;
import com.meituan.metrics.LaunchDefenderAbsLayer;
import com.meituan.metrics.Stage;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.log.Constants;

public class LaunchDefendEnv extends Env {
    private Context context;
    /**
     * volatile lets the double-checked blocks below publish a fully built instance to other
     * threads. The two separate locks mean that building one object never waits on the other.
     */
    private volatile ILaunchDefender implLayer;
    private volatile Stage stage;
    private Object lock = new Object();
    private final Object lockImpl = new Object();

    public LaunchDefendEnv(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int layout() {
        return R.layout.saas_foundation_secure_mode_layout;
    }

    @Override
    public int string() {
        return R.xml.saas_foundation_secure_mode_string;
    }

    @Override
    public ILaunchDefender implLayerInstance() {
        if (implLayer == null) {
            synchronized (lockImpl) {
                if (implLayer == null) {
                    implLayer = new LaunchDefenderAbsLayer(new SaasLaunchDefender());
                }
            }
        }
        return implLayer;
    }

    @Override
    public IStage stageInstance() {
        if (stage == null) {
            synchronized (lock) {
                if (stage == null) {
                    stage = new Stage(context, this);
                }
            }
        }
        return stage;
    }

    /**
     * Names kept when files are cleaned. They include the name used as DefendHorn's config key and
     * the file that DefendUtils.saveAgreement writes, so a clean leaves the stored agreement flag
     * in place.
     */
    private static final String[] NOT_CLEAN_FILES = new String[]{
            "tombstone",
            "robust_developer_config",
            "SaaSCrashReportStrategy",
            "empower_andriod_launch_protect_config",
            "saas_safe_mode_save_file"
    };

    @Override
    public String[] notCleanFiles() {
        return NOT_CLEAN_FILES;
    }

    @Override
    public String mainActivity() {
        return "com.sankuai.saas.foundation.boot.SplashActivity";
    }

    @Override
    public String appName() {
        return "牵牛花";
    }

    @Override
    public boolean debug() {
        return SaContext.isBeta();
    }

    @Override
    public String project() {
        // Beta builds report under the beta project and token, and all other builds under
        // production; token() follows the same switch.
        return debug() ? Constants.PERF_APP_NAME_BETA : Constants.PERF_APP_NAME_PRODUCTION;
    }

    @Override
    public String token() {
        return debug() ? Constants.PERF_APP_TOKEN_BETA : Constants.PERF_APP_TOKEN_PRODUCTION;
    }

    @Override
    public String appVersion() {
        return SaContext.getEffectiveVersionName();
    }

    @Override
    public int versionCode() {
        return SaContext.getEffectiveVersionCode();
    }

    @Override
    public int cleanThreshold() {
        return 2;
    }

    @Override
    public Config defaultConfig() {
        // Only enable is overridden, to false; every other setting comes from Config itself.
        return new Config() {
            @Override
            public boolean enable() {
                return false;
            }
        };
    }
}
