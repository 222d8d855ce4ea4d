/*
 * Runs one log-collection session. startCollecting stores the activity, application and extra
 * options, then starts the lifecycle worker. Its onCreate makes a session directory under logs/,
 * builds the configured collectors, asks for their permissions, starts them and shows a draggable
 * floating button. onDestroy finishes each collector, unpacks any zip it produced into the session
 * directory, zips that directory into one archive that getZipFile returns, and removes the button.
 * All state sits in the single INSTANCE and is reused across sessions, so onCreate must follow
 * startCollecting and onDestroy must follow onCreate.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.mrn.utils.FloatViewManager;
import com.meituan.android.mrn.utils.ZipUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 期望能通过业务配置任意个数自定义的ILogCollector来收集和导出日志。
 */
public final class LogCollectorManager extends BaseActivityLifecycleWorker {

    /**
     * The only instance, because the constructor is private; every session reuses its fields.
     */
    public static final LogCollectorManager INSTANCE = new LogCollectorManager();

    /**
     * Set in startCollecting and read by onCreate, createZipFile and getApplication; before the
     * first startCollecting it is null, so those calls throw.
     */
    private WeakReference<Application> appRef; // application引用
    private final String logDirName = "logs/"; // 日志目录名
    /**
     * Set in onCreate; it names the session directory and is also the middle part of the archive
     * name.
     */
    private long startTime = -1L; // 开始收集日志的时间戳
    private File collectDir = null; // 本次日志收集主目录
    /**
     * Null until the first onDestroy, and null again whenever zipping fails.
     */
    private File zipFile = null; // zip日志文件路径
    /**
     * Null until onCreate runs; onDestroy, onPause, onResume and requestPermissions iterate it
     * with no null check.
     */
    private List<ILogCollector<File>> collectors = null; // 收集器列表

    private FloatViewManager.FloatViewConfig floatViewConfig;

    // 额外参数
    private Map<String, Map<String, Object>> extraOptions;

    public void start(Activity activity) {
        startCollecting(activity, null);
    }

    /**
     * @param activity      当前页面
     * @param extraOptions  收集日志时的额外参数
     */
    public synchronized void startCollecting(Activity activity, Map<String, Map<String, Object>> extraOptions) {
        // Returns before touching any field, so a cancelled call or a null activity leaves the
        // previous session's state unchanged.
        if (isCancelled() || null == activity) {
            return;
        }
        setActivity(activity);
        appRef = new WeakReference<>(activity.getApplication());
        this.extraOptions = extraOptions;
        super.start();
    }

    private LogCollectorManager() {
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        showFloatButton();

        // Named after the start time, e.g. startTime 1000 gives logs/1000, so sessions started in
        // different milliseconds get separate folders.
        collectDir = CIPStorageCenter.requestExternalFilePath(appRef.get(),
                "mrn_default", logDirName + startTime, CIPStorageConfig.DEFAULT);
        collectDir.mkdirs();

        // Created only after the directory exists, because each collector receives it as its
        // output location.
        collectors = LogCollectorConfigManager.createCollectors(appRef.get(), collectDir, extraOptions);

        // 申请相关权限
        requestPermissions();

        // 通知各collector启动
        for (ILogCollector<File> collector : collectors) {
            collector.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 逐个通知collector停止，并合并生成的压缩日志文件
        for (ILogCollector<File> collector : collectors) {
            // finish runs before getLogFile so each collector can complete its file before it is
            // merged.
            collector.finish();

            // 合并collector生成的压缩日志文件到本次收集目录下
            mergeCollectedZip(collector.getLogFile());
        }
        zipFile = createZipFile();

        // The session directory is deleted only when the archive was written; if zipping failed,
        // zipFile is null and the raw files stay on disk.
        if (null != zipFile && zipFile.exists()) {
            FileUtil.deleteFile(collectDir);
        }

        hideFloatButton();
        collectDir = null;
    }

    private void mergeCollectedZip(final File file) {
        if (null == file || !file.exists()) {
            return;
        }
        // Only plain .zip files are unpacked and then deleted; a directory or any other file is
        // left where it is and does not go into the archive.
        if (file.isFile() && file.getName().endsWith(".zip")) {
            ZipUtil.unzip(file, collectDir);
            // 合并后删除原压缩文件
            file.delete();
        }
    }

    public File getZipFile() {
        return zipFile;
    }

    /**
     * Builds <identity>-<startTime>-<now>.zip, e.g. uuid abc, start 1000 and finish 5000 give
     * logs/abc-1000-5000.zip. An empty uuid is replaced by Build PRODUCT_MODEL, and the method
     * returns null when ZipUtil.zip reports failure.
     */
    private File createZipFile() {
        String identity = AppProvider.getInstance().getUUID();
        if (TextUtils.isEmpty(identity)) {
            identity = Build.PRODUCT + "_" + Build.MODEL;
        }
        final String name = String.format("%s-%s-%s.zip", identity, startTime, System.currentTimeMillis());
        final File newZipFile = CIPStorageCenter.requestExternalFilePath(
                appRef.get(), "mrn_default", logDirName + name, CIPStorageConfig.DEFAULT);
        newZipFile.getParentFile().mkdirs();

        if (!ZipUtil.zip(collectDir, newZipFile)) {
            return null;
        }

        return newZipFile;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ILogCollector<File> collector : collectors) {
            collector.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ILogCollector<File> collector : collectors) {
            collector.pause();
        }
    }

    @Override
    protected Application getApplication() {
        return appRef.get();
    }

    /**
     * The config is kept in floatViewConfig because hideFloatButton removes the button by that
     * same reference.
     */
    private void showFloatButton() {
        FloatViewManager.getInstance().register(getApplication());
        FloatViewManager.BehaviorConfig config = new FloatViewManager.BehaviorConfig();
        config.draggable = true;
        config.x = 100;
        config.y = 100;
        floatViewConfig = new FloatViewManager.FloatViewConfig(config, new FloatViewManager.IViewCreator() {

            @Override
            public View create(final Activity activity) {
                final Button view = new Button(activity);
                view.setText("上传日志");
                view.setTextColor(Color.GREEN);
                view.setBackgroundColor(Color.GRAY);
                // Alpha 100 out of 255 makes the gray background partly see-through.
                view.getBackground().setAlpha(100);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MRNDebugUtils.openDebugPage(activity,
                                "LogCollectionPage", null);
                    }
                });

                return view;
            }
        });
        FloatViewManager.getInstance().addConfig(floatViewConfig, getActivity());
    }

    private void hideFloatButton() {
        FloatViewManager.getInstance().removeConfig(floatViewConfig, getActivity());
    }

    /**
     * Merges the permissions of every collector implementing IRequsetPermission through a set,
     * which drops duplicates, and asks only for those not yet granted in one request with code 1.
     * Nothing is requested when there is no activity, no such collector, or everything is already
     * granted.
     */
    private void requestPermissions() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Set<String> permissionSet = new HashSet<>();
        for (ILogCollector<File> collector : collectors) {
            if (!(collector instanceof IRequsetPermission)) {
                continue;
            }

            String[] permissions = ((IRequsetPermission) collector).getRequiredPermissions();
            if (null != permissions) {
                permissionSet.addAll(Arrays.asList(permissions));
            }
        }
        if (permissionSet.size() <= 0) {
            return;
        }

        List<String> permissionList = new ArrayList<>();
        for (String p : permissionSet) {
            // 检查全权限是否获取
            int permissionStatus = ActivityCompat.checkSelfPermission(activity, p);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    @Override
    protected boolean shouldRegisterCallbacks() {
        return true;
    }
}
