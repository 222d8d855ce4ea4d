/*
 * A Runnable that syncs dynamic library files with the server and reports the outcome to a
 * DynLoaderDownloadCallBack. run reads the locally valid files, gets the APK hash and builds the
 * list URL through DynPigeon. It then loops up to three download rounds: fetch the network list,
 * merge it with local files by bundle name, and download and apply. Between rounds it waits longer
 * each time while files come back reverted. Last, it persists the local set, calls back either
 * directly or on the main thread, and reports a success or failure code.
 */
package com.meituan.android.loader.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.factory.DynloadContrillerFactory;
import com.meituan.android.loader.impl.factory.DynloaderControllerABS;
import com.meituan.android.loader.impl.utils.DynUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class DynLoaderRunnable implements Runnable {
    private DynParamsProvider paramsProvider;
    DynLoaderDownloadCallBack callBack;

    /**
     * Static, so the hash read by the most recent run is shared by all instances.
     */
    static String apkHash = "";
    private Handler mainHandler = null; // 发送callback 到主线程会使用到该变量
    private boolean postToMain = false;
    /**
     * Passed through unchanged to downloadAndApply.
     */
    private int mode = 0;
    
    private int controllerType;
    DynloaderControllerABS controller;
    private DynParams params;
    
    
    /**
     * 最大尝试拉单次补丁的次数
     */
    private static int MAX_RETRY_COUNT = 3;
    
    DynLoaderRunnable(DynParamsProvider paramsProvider, 
                      DynLoaderDownloadCallBack callBack, 
                      DynParams params,
                      boolean postToMain, 
                      int mode) {
        this.paramsProvider = paramsProvider;
        this.callBack = callBack;
        // The handler is bound to the main looper whatever thread constructs this, so its posts
        // run on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.postToMain = postToMain;
        this.mode = mode;
        this.params = params;
        // The controller type is read once at construction, so the controller is fixed for this
        // runnable's lifetime.
        this.controllerType = DynLoaderInit.getControllerType();
        this.controller = DynloadContrillerFactory.getController(this.controllerType);
    }
    
    @Override
    public void run() {
        if (DynLoaderInit.debug) {
            Log.d(DynLoaderInit.TAG, ">>>DynLoaderRunnable run");
        }
        /**
         * 获取本地可用的动态库列表
         */
        Set<DynFile> localFiles = controller.getValidFiles();
         // A null result becomes an empty synchronized set, so the fetch, the download and the
         // persistence all get a non-null set.
         if (localFiles == null) {
             localFiles = Collections.synchronizedSet(new HashSet<DynFile>());
         }
        
         /**
          * 假如apk hash值都获取不到，就无法进行后续的操作，直接返回
          */
        apkHash = paramsProvider.getApkHash(DynLoaderInit.context);
        // Returning here skips persisting; the callback is still told of the failure.
        if (TextUtils.isEmpty(apkHash)) {
            if (callBack != null) {
                notifyCallback(postToMain, false, callBack);
            }
            return;
        }
        /**
         * 按照参数设置，组装请求的url
         */
         String url = DynPigeon.buildRobustListUrl(paramsProvider);
         // The URL is built once and reused for every fetch round.
         if (DynLoaderInit.debug) {
             Log.d(DynLoaderInit.TAG, ">>>url="+url);
         }
         
         // These are replaced on each round. revertedList keeps its last value for the loop test
         // and the final availability check.
         Set<DynFile> networkFiles = new HashSet<DynFile>();
         Set<DynFile> mergeNetWorkList = new HashSet<DynFile>();
         Set<DynFile> mergedLocalAndNetworkList = new HashSet<DynFile>();
         Set<DynFile> revertedList = new HashSet<DynFile>();
         // Incremented only after a download round; the loop stops once three such rounds have
         // run.
         int tryCount = 0;
         
         /**
          * 与服务端同步最新列表并下载，仍有未完成的文件时重试
          */
         do {
             /**
              * 同步一次最新数据
              */
             networkFiles = controller.fetchNetworkFiles(url, localFiles, apkHash);
             /**
              * 整合数据
              */
             mergedLocalAndNetworkList = DynUtils.mergeByBundleName(networkFiles, controller.fetchLocalFiles(DynLoaderInit.context, apkHash));         
             if (DynLoaderInit.debug) {
                 if (mergedLocalAndNetworkList != null && mergedLocalAndNetworkList.size() > 0) {
                     for (DynFile file : mergedLocalAndNetworkList) {
                         Log.d(DynLoaderInit.TAG, ">>>mergeNetWorkList: appHash="+file.appHash+ ", "+file.md5 + ", "+file.url);
                     }
                 } else {
                     Log.d(DynLoaderInit.TAG, ">>>mergeNetWorkList: []");
                 }
             }
             // Download runs only when both the fetch and the merge returned lists. If the first
             // fetch fails, revertedList is still the initial empty set, so the loop ends after
             // one pass.
             if (networkFiles != null && mergedLocalAndNetworkList != null) {
                 revertedList = controller.downloadAndApply(localFiles, mergedLocalAndNetworkList, mode, params);
                 tryCount++;
                 if (revertedList != null && revertedList.size() > 0) {
                     // 需要休眠
                     try {
                         // The wait grows each round: 1s after the first and 2s after the second.
                         // Nothing waits after a round with no reverted files.
                         Thread.sleep(tryCount*1000);
                     } catch (Throwable throwable) {
                     }
                 }
             }
         } while (tryCount < MAX_RETRY_COUNT 
                 && revertedList != null 
                 && revertedList.size() > 0);
         if (DynLoaderInit.debug) {
             if (mergedLocalAndNetworkList != null) {
                 for(DynFile file : mergedLocalAndNetworkList) {
                     Log.d(DynLoaderInit.TAG, ">>>loaded: md5="+file.md5+ ", "+file.tempPath+", "+file.localPath);
                 }
             }
         }
         
         /**
          * 持久化本地列表
          */
         persistLoadedFiles(localFiles);
         
         /**
          * 回调业务方
          */
         if (callBack != null) {
             // revertedList goes in as the localLoaded argument. With no params, success therefore
             // means nothing is left reverted and the last fetch returned a list.
             if (isAllAvailable(params, revertedList, networkFiles)) {
                 notifyCallback(postToMain, true, callBack);
                 DynReporter.getInstance().report(null, 21);
                 if (DynLoaderInit.debug) {
                     Log.d(DynLoaderInit.TAG, ">>>DynLoaderRunnable dynLoaderDownloadCallBack回调成功");
                 }
             } else {
                 notifyCallback(postToMain, false, callBack);
                 DynReporter.getInstance().report(null, 22);
                 if (DynLoaderInit.debug) {
                     Log.d(DynLoaderInit.TAG, ">>>DynLoaderRunnable dynLoaderDownloadCallBack回调失败");
                 }
             }
         }
    }
    
    /**
     * 判断业务方指定的模块是否都已可用
     * 1. params为空：localLoaded为空且netWorkList非空时返回true
     * 2. params非空：指定的模块都可用时返回true
     * @param params
     * @param localLoaded
     * @param netWorkList
     * @return
     */ 
    private boolean isAllAvailable(DynParams params, Set<DynFile> localLoaded, Set<DynFile> netWorkList) {
        if (params == null) {
            if (localLoaded == null || localLoaded.size() == 0) {
                return netWorkList != null;
            } else {
                return false;
            }
        } else {
            // Primary modules are checked at level 1 and secondary at level 2, and the first
            // unavailable module ends the check. A missing list counts as satisfied, so params
            // with both lists null give true.
            if (params.getPrimaryModules() != null) {
                for (String moduleName : params.getPrimaryModules()) {
                    if (DynLoader.available(moduleName, 1) == false) {
                        return false;
                    }
                }
            } 
            if (params.getSecondaryModules() != null) {
                for (String moduleName : params.getSecondaryModules()) {
                    if (DynLoader.available(moduleName, 2) == false) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
    
    
    private void postToMainThread(final Runnable runnable) {
        // The constructor already sets the handler; this only recreates it if it is null.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
    
    /**
     * postToMain picks the thread. True posts the call to the main looper and returns at once;
     * false calls the callback on the current worker thread.
     */
    private void notifyCallback(boolean postToMain, final boolean success,
            final DynLoaderDownloadCallBack callBack) {
        if (postToMain) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callBack.onDynDownloadSuccess();
                    } else {
                        callBack.onDynDownloadFailure();
                    }
                }
            });
        } else {
            if (success) {
                callBack.onDynDownloadSuccess();
            } else {
                callBack.onDynDownloadFailure();
            }
        }
    }
    
    private void persistLoadedFiles(Set<DynFile> localFiles) {
        // Saves the local set as it stands after the download rounds, converted to the manager's
        // file list form.
        DynLoaderManager.saveFileList(DynLoaderManager.toFileList(localFiles));
    }
}
