/*
 * Takes a pre-download request for resource entries and, on a separate named thread, turns it into
 * network-only bundle loads grouped by channel. The entry list is checked on the caller's thread
 * and again inside the worker. The feature flag is read only inside the worker, so its value when
 * the thread runs is what counts. Entries are folded into a map from channel to a set of bundle
 * names, which drops duplicate names across entries of the same channel. Each channel then gets
 * one loadBundles call, and one log entry listing the grouped bundles is written afterwards.
 */
package com.meituan.met.mercury.load.preload;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.meituan.met.mercury.load.utils.DDLog;
import com.meituan.met.mercury.load.utils.DDLogger;
import com.meituan.met.mercury.load.utils.DDUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.ipredownload.IPreDownloadDDD;
import com.sankuai.meituan.ipredownload.ResEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * preload dd's resource
 */

public class DDLoaderPreload implements IPreDownloadDDD {

    @Override
    public void preDownload(final String businessName, final String bundleVersion,
        @Nullable final List<ResEntity> resEntities, @Nullable final Map<String, String> params) {

        if (resEntities == null || resEntities.size() <= 0) {
            return;
        }

        // The grouping and loader calls run off the calling thread; preDownload returns as soon as
        // the thread is started.
        Jarvis.newThread("DDD-preload", new Runnable() {
            @Override
            public void run() {
                if (resEntities == null || resEntities.size() <= 0) {
                    return;
                }
                if (!DDLoadHornConfig.enableDDDPreload) {
                    return;
                }
                Map<String, Set<String>> allBundles = new HashMap<>();
                for (ResEntity entity : resEntities) {
                    // Only DDD entries with a channel and at least one bundle name are kept; a
                    // null entry is skipped rather than failing the whole batch.
                    if (entity == null || !entity.isDDD || DDUtils.isEmpty(entity.bundleNameList) ||
                        TextUtils.isEmpty(entity.channel)) {
                        continue;
                    }

                    if (TextUtils.equals(entity.channel, "msc")) {
                        // ignore msc
                        continue;
                    }

                    // Merges into any set already held for the channel, so two entries for channel
                    // "a" with bundles [x, y] and [y, z] yield one set {x, y, z}.
                    Set<String> bundleLists = null;
                    if (allBundles.containsKey(entity.channel)) {
                        bundleLists = allBundles.get(entity.channel);
                    }

                    if (bundleLists == null) {
                        bundleLists = new HashSet<>();
                    }

                    bundleLists.addAll(entity.bundleNameList);
                    allBundles.put(entity.channel, bundleLists);
                }

                // When every entry was filtered out, nothing is loaded and nothing is logged.
                if (allBundles.size() > 0) {
                    DDLog ddLog = new DDLog("DDD preload start");
                    ddLog.put("allBundles", allBundles.toString());

                    for (Map.Entry<String, Set<String>> bundle : allBundles.entrySet()) {
                        if (bundle == null) {
                            continue;
                        }

                        String channel = bundle.getKey();
                        Set<String> needDownload = bundle.getValue();

                        DDLoader ddLoader = DDLoaderManager.getLoader(channel);

                        // Params are built fresh for each channel, so one channel's business SDK
                        // version never carries over to the next.
                        DDLoadParams loadParams = new DDLoadParams(0);
                        String businessSdkVersion = DDLoaderContext.getBusinessSdkVersion(channel);
                        if (!TextUtils.isEmpty(businessSdkVersion)) {
                            loadParams.setBusinessSdkVersion(businessSdkVersion);
                        }
                        loadParams.preloadTag = 1;

                        // Both callbacks are empty, so the outcome of each preload is not observed
                        // here and the log below records only what was requested.
                        ddLoader.loadBundles(needDownload, DDLoadStrategy.NET_ONLY, loadParams, new LoadCallback() {
                            @Override
                            public void onSuccess(@Nullable DDResource resource) {

                            }

                            @Override
                            public void onFail(Exception error) {

                            }
                        });
                    }

                    // Written once, after every channel's loadBundles call has returned.
                    DDLogger.log(ddLog);

                }
            }
        }).start();
    }
}
