/*
 * Holds per-Context environment values and lazily builds its two collaborators, the IStage and the
 * ILaunchDefender layer. Each is built at most once through double-checked locking on its own lock
 * object. The remaining getters return fixed defaults: empty strings, a null map and file list, a
 * zero version code, and a new Config on every defaultConfig call.
 */
package com.meituan.metrics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import java.util.Map;

public class Env {
    private final Object lock = new Object();
    /**
     * volatile lets the double-checked reads see a fully built object; without it another thread
     * could observe a half-initialised instance.
     */
    private volatile IStage stage;
    private volatile ILaunchDefender implLayer;
    private final Object lockImpl = new Object();
    private String pkgName;
    private Context context;

    public Env(Context context) {
        this.context = context;
    }

    public ILaunchDefender implLayerInstance() {
        if (implLayer == null) {
            synchronized (lockImpl) {
                if (implLayer == null) {
                    // Built with a null argument; later calls return this same layer.
                    implLayer = new LaunchDefenderAbsLayer(null);
                }
            }
        }
        return implLayer;
    }

    public String pkgName() {
        // The value is cached only once it is non-empty, so the lookup is retried while the
        // application is unavailable. It reads from LaunchDefender's application, not from the
        // context field.
        if (TextUtils.isEmpty(pkgName)) {
            Context context = LaunchDefender.getInstance().getApplication();
            if (context != null) {
                pkgName = context.getPackageName();
            }
        }
        return pkgName;
    }

    public IStage stageInstance() {
        if (stage == null) {
            synchronized (lock) {
                // Stage receives this Env, so it can reach these getters.
                if (stage == null) stage = new Stage(context, this);
            }
        }
        return stage;
    }

    @LayoutRes
    public int layout() {
        return R.layout.activity_secure_mode;
    }

    @XmlRes
    public int string() {
        return R.xml.strings;
    }

    @NonNull
    public String mainActivity() {
        return "";
    }

    @NonNull
    public String perfUrl() {
        return "http://c1.d.report.example/perf/crash/";
    }

    @NonNull
    public String project() {
        return "";
    }

    @NonNull
    public String token() {
        return "";
    }

    @NonNull
    public String channel() {
        return "";
    }

    @NonNull
    public String appVersion() {
        return "";
    }

    @NonNull
    public String url() {
        return "https://m3.d.report.example";
    }

    public boolean debug() {
        return false;
    }

    @Nullable
    public Map<String, String> extraReportMap() {
        return null;
    }

    @NonNull
    public String appName() {
        return "group";
    }

    public int versionCode() {
        return 0;
    }

    @Nullable
    public String[] notCleanFiles() { return null; }

    public int cleanThreshold() {
        return 3;
    }

    public void doInitBeforeLaunch() {
    }

    public Config defaultConfig() {
        return new Config();
    }

}
