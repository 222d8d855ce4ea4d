/*
 * Handles the predownload hook. When the horn switch is on, it drops port-only bundles from the
 * requested entry names, keeps the resulting list in a static field and asks MRNManager to
 * predownload those bundles with the application context.
 */
package com.meituan.android.mrn.update;

import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.MRNNewPreDownloadHornConfig;
import com.meituan.android.mrn.config.horn.MRNPreDownloadHornConfig;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.meituan.ipredownload.IPreDownload;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MRNPreDownload implements IPreDownload {

    public static List<String> preDownloadBundles = null;

    @Override
    public void preDownload(String appKey, String url, List<String> entryNames, Map<String, String> ev) {
        if(!MRNPreDownloadHornConfig.INSTANCE.isEnabled()) {
            return;
        }
        // The filter runs only when the port bundle list has at least one entry; removal goes
        // through the iterator, so entryNames is changed in place and must be a mutable, non-null
        // list.
        if (MRNNewPreDownloadHornConfig.getInstance().getPortBundleList() != null && MRNNewPreDownloadHornConfig.getInstance().getPortBundleList().size() >= 1) {
            Iterator<String> iterator = entryNames.iterator();
            while (iterator.hasNext()) {
                String bundleName = iterator.next();
                if (MRNNewPreDownloadHornConfig.getInstance().isPortOnlyBundle(bundleName)){
                    iterator.remove();
                }
            }
        }
        // The static field holds the caller's list object itself, so later changes to that list
        // show through getPreDownloadBundles.
        preDownloadBundles = entryNames;
        FLog.i("[MRNPreDownload]", "MRNMtPreDownload:" + TextUtils.join(" ", entryNames));
        MRNManager.preDownload(ContextSingleton.getContext(), entryNames);
    }

    public static List<String> getPreDownloadBundles() {
        return preDownloadBundles;
    }
}
