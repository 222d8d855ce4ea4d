/*
 * Locates the on-device ADStyles directory, loads the ad style meta.json through
 * MidasResourceTool, and hands the result to an update path that runs at most once per interval.
 * loadMetaInfo returns a cold Observable. On subscription it reuses the static cached metaInfo if
 * one is set. Otherwise it resolves paths with initPaths, restores or parses meta.json, checks the
 * current version's unpacked files, loads Picasso templates, drops enabled versions and then calls
 * dispatchMetaInfo. Paths, the cached meta and the zip name are static and shared by every caller,
 * while the update task, intent and last update time live on the singleton.
 */
package com.soldedor.ad.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.dianping.util.FileUtils;
import com.sankuai.common.utils.ServiceForegroundHelper;
import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.util.MidasFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class MidasResourceManager {

    public static final String TAG = "MidasResourceManager";
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed object to another thread.
     */
    public static volatile MidasResourceManager instance;

    public String baseDir;
    /**
     * Ends with a separator because MidasResourceTool appends file and version names directly to
     * stylesPath, e.g. .../files/ADStyles/ plus meta.json gives .../files/ADStyles/meta.json.
     */
    public final String styleDirName = "ADStyles/";
    public String packageName;

    /**
     * Name of the zip bundled in assets and copied next to meta.json. initPaths replaces it for
     * one specific package, setZipFileName can replace it, and MidasResourceTool compares each
     * version's zip name against it.
     */
    public static String zipFileName = "static.ec570e06db9e3bb66be842a026fce316.zip";
    public static final String META_FILE_NAME = "meta.json";
    public static final String EXTERNAL_DATA_PATH = "/Android/data/";

    // 静态资源地址
    public static String stylesPath;

    // meta资源
    public static MidasMetaInfo metaInfo;

    // cache路径
    public static String cachePath;

    //用于更新静态文件的task
    public MidasBaseUpdateAsyncTask updateTask;

    // 用于启动更新服务的Intent
    public Intent intent;


    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setUpdateTask(MidasBaseUpdateAsyncTask updateTask) {
        this.updateTask = updateTask;
    }

    private MidasResourceManager() {
    }

    public static  MidasResourceManager getInstance() {
        if (null == instance) {
            synchronized (MidasResourceManager.class) {
                if (null == instance) {
                    instance = new MidasResourceManager();
                }
            }
        }
        return instance;
    }

    public void setZipFileName(String zipFileName) {
        MidasResourceManager.zipFileName = zipFileName;
    }

    /**
     * Time of the last update that shouldUpdate allowed; it starts at 0, so the first call passes.
     */
    public long lastUpdateTime;
    /**
     * 5 * 60 * 1000 = 300000 ms, so five minutes between update attempts.
     */
    public static int updateIntervalMs = 5 * 60 * 1000;


    /**
     * 加载metainfo, 并触发更新检查, 是广告素材下载的入口点
     */
    public Observable<MidasMetaInfo> loadMetaInfo(final Context context) {
        // The body runs anew for each subscriber on the subscribing thread, since no scheduler is
        // applied here; each path ends in onCompleted or onError.
        Observable<MidasMetaInfo> observable = Observable.create(new Observable.OnSubscribe<MidasMetaInfo>() {
            @Override
            public void call(Subscriber<? super MidasMetaInfo> subscriber) {
                // Once a meta is cached, later subscriptions skip all disk work and only
                // re-dispatch, which starts an update only when the interval has elapsed.
                if (null != metaInfo) {
                    dispatchMetaInfo(metaInfo, context);
                    subscriber.onNext(metaInfo);
                    subscriber.onCompleted();
                    return;
                }

                if (TextUtils.isEmpty(stylesPath)) {
                    // 初始化存储目录
                    initPaths(context);
                }
                // Still empty means neither the external files dir nor mounted storage gave a
                // base, or the styles directory could not be created.
                if (TextUtils.isEmpty(stylesPath)) {
                    subscriber.onError(new Exception("error path"));
                    return;
                }

                // Remembered so that clearCache knows which tree to delete.
                cachePath = stylesPath;

                MidasResourceTool resourceTool = new MidasResourceTool(context, stylesPath, META_FILE_NAME);
                // 当meta.json不存在
                if (!resourceTool.fileExists()) {
                    // Null is emitted first; the following loadMetaInfo copies meta.json and the
                    // bundled zip from assets, so a later subscription can parse them.
                    subscriber.onNext(null);
                    resourceTool.loadMetaInfo();
                    subscriber.onCompleted();
                    return;
                }

                MidasMetaInfo midasMetaInfo = resourceTool.loadMetaInfo();    // 解析meta.json
                if (midasMetaInfo == null) {
                    subscriber.onNext(null); // 读取meta.json可能会出错
                    subscriber.onCompleted();
                    return;
                }

                String current = midasMetaInfo.getName(); // 当前版本名
                if (current == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                // 校验当前版本对应的ADStyle是否存在
                if (!resourceTool.checkVersion(current, midasMetaInfo)) {
                    subscriber.onNext(null); // 可能会因为不存在,无法创建而出错
                    subscriber.onCompleted();
                    return;
                }
                // 收集动画信息
                List<Map<String, String>> results = MidasResourceTool.collectPicassoInfos(midasMetaInfo);
                if (results == null) {
                    subscriber.onNext(null); // 收集动画信息出错
                    subscriber.onCompleted();
                    return;
                }

                // 加载所需的picasso脚本
                MidasPicassoJsDataHelper.loadTemplets(results);

                // 获取需要清理的versions
                List<MidasMetaInfo.VersionInfo> versionInfos = resourceTool.getNewVersions(midasMetaInfo);

                // 清理这些versions 包括zip和sdcard目录
                if (versionInfos != null) {
                    // Deletes each enabled version's directory and zip and removes it from
                    // midasMetaInfo's version list, so the meta cached and dispatched below no
                    // longer lists them.
                    resourceTool.cleanVersions(versionInfos, stylesPath, midasMetaInfo);
                }
                dispatchMetaInfo(midasMetaInfo, context);
                subscriber.onNext(midasMetaInfo);
                subscriber.onCompleted();
            }
        });
        return observable;
    }

    /**
     * Synchronized on the class, the same lock clearCache takes.
     */
    public static synchronized void setMetaInfo(MidasMetaInfo metaInfo) {
        MidasResourceManager.metaInfo = metaInfo;
    }

    /**
     * 清除所有目录文件
     */
    public static synchronized void clearCache() {
        // Deletion runs on a new thread so callers do not block. Failures are ignored, and
        // stylesPath and metaInfo stay set, so a cached meta can outlive its files until reset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(cachePath)) {
                        FileUtils.deleteRecursively(new File(cachePath));
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * reset当前环境
     */
    public static void reset(Context context){
        // Clearing both forces the next loadMetaInfo subscription to resolve paths and parse
        // meta.json again instead of using the cached meta.
        stylesPath = null;
        metaInfo = null;
        MidasResourceManager.getInstance().initPaths(context);
        if (!TextUtils.isEmpty(stylesPath)) {
            MidasResourceTool resourceTool = new MidasResourceTool(context,stylesPath,META_FILE_NAME);
            // Restores meta.json and the bundled zip from assets if meta.json is missing; the
            // parsed result is not cached here.
            resourceTool.loadMetaInfo();
        }
    }
    
    /**
     * Caches the meta and, when shouldUpdate allows, starts one update: the injected task if there
     * is one, otherwise the stored service intent. With neither set, only the caching happens.
     */
    public void dispatchMetaInfo(MidasMetaInfo midasMetaInfo, Context context) {
        if (midasMetaInfo == null) {
            return;
        }
        setMetaInfo(midasMetaInfo);
        if(shouldUpdate()) {
            if (updateTask != null) {
                updateTask.setMetaInfo(midasMetaInfo);
                updateTask.execute(stylesPath);
                // The task is dropped after one execute, so later updates fall back to the intent.
                updateTask = null;
            } else if (intent != null){
                // Old extras are removed first so the reused intent carries only the latest meta
                // and path.
                if (intent.hasExtra("midasMetaInfo")) {
                    intent.removeExtra("midasMetaInfo");
                }
                if (intent.hasExtra("filePath")) {
                    intent.removeExtra("filePath");
                }
                intent.putExtra("midasMetaInfo", midasMetaInfo);
                intent.putExtra("filePath", stylesPath);
                ServiceForegroundHelper.startService(context, intent);
            }
        }
    }



    /**
     * Checks and records in one step, because a true result also moves lastUpdateTime to now.
     * Example: with the last update at t, a call at t+200000 returns false and one at t+300001
     * returns true.
     */
    public boolean shouldUpdate() {
        if (System.currentTimeMillis() - lastUpdateTime > updateIntervalMs) {
            lastUpdateTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    public void initPaths(Context context) {
        // 特定包名使用不同的zip包名
        if (TextUtils.equals(context.getPackageName(), "com.sankuai.meituan")) {
            // One specific host package ships its bundled zip under the plain name static.zip.
            MidasResourceManager.zipFileName = "static.zip";
        }

        // Also stores the package name and base directory on the singleton as a side effect.
        baseDir = resolveBaseDir(context);

        if (TextUtils.isEmpty(baseDir)) {
            return;
        }
        stylesPath = baseDir + "/" + styleDirName;

        // Clearing stylesPath on failure makes loadMetaInfo report an error path instead of using
        // a directory that does not exist.
        if (!MidasFileTool.ensureDirectory(stylesPath)) {
            stylesPath = null;
            return;
        }
        // initStylePaths sets the same paths but skips this step and the zip name override.
        MidasPicassoJsDataHelper.setBaseDir(stylesPath);
    }


    private void initStylePaths(Context context) {
        baseDir = resolveBaseDir(context);
        if (TextUtils.isEmpty(baseDir)) {
            return;
        }
        stylesPath = baseDir + "/" + styleDirName;

        if (!MidasFileTool.ensureDirectory(stylesPath)) {
            stylesPath = null;
            return;
        }
    }

    /**
     * Prefers the app-specific external files dir. When that is null and storage is mounted, it
     * builds <external root>/Android/data/<package>/files by hand.
     */
    private String resolveBaseDir(Context context) {
        try {
            // 获取存储目录
            packageName = context.getPackageName();
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                baseDir = file.getPath();
            } else {
                String sdCardState = Environment.getExternalStorageState();
                if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    // 读取sd卡
                    File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
                    if (sdCardDir != null) {
                        baseDir = sdCardDir.getPath() + EXTERNAL_DATA_PATH + packageName + "/files";
                    }
                }
            }
        } catch (Exception e) {
            // Any exception yields null.
            return null;
        }
        // When neither source is available the field is left as it was, so a value resolved
        // earlier is returned again.
        return baseDir;
    }


    /**
     * 获取所有启用的version
     */
    public List<MidasMetaInfo.VersionInfo> getNewVersions(MidasMetaInfo midasMetaInfo) {
        // Never null: a null meta or version list yields an empty list, and null entries are
        // skipped.
        List<MidasMetaInfo.VersionInfo> versionInfos = new ArrayList<>();
        if (null == midasMetaInfo) {
            return versionInfos;
        }
        List<MidasMetaInfo.VersionInfo> fullVersions = midasMetaInfo.getVersions();
        if (null == fullVersions) {
            return versionInfos;
        }
        for (int i = 0; i < fullVersions.size(); i++) {
            MidasMetaInfo.VersionInfo versionInfo = fullVersions.get(i);
            if (null == versionInfo) {
                continue;
            }
            if (versionInfo.isEnabled()) {
                versionInfos.add(fullVersions.get(i));
            }
        }
        return versionInfos;
    }

    public void release() {

    }
}
