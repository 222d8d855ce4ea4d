/*
 * Exposes two MSI APIs in the "mrn" scope that start pre-downloads of bundles, one chosen by tags
 * and one by bundle names. Both take the same path: a null or empty list is rejected through
 * onError, otherwise the list is copied into a String array and passed with the global application
 * context to MRNManager, and success is then reported with an empty payload.
 */
package com.meituan.android.mrn.module.msi.api.predownload;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;

import java.util.List;

public class MSIPreDownloadApi implements IMsiApi {

    /**
     * msi的mrn API：预下载根据tag匹配的所有业务包
     */
    @MsiApiMethod(name = "preDownloadByTags", request = PreDownloadTagParam.class, scope = "mrn")
    public void msiPreDownloadByTags(PreDownloadTagParam param, MsiContext msiContext) {
        // 预下载根据tag匹配的所有业务包
        List<String> tags = param.tags;
        // Null and empty lists are both rejected; returning here means MRNManager is never called
        // and onSuccess never follows onError.
        if (tags == null || tags.size() == 0) {
            msiContext.onError("tags is empty!!!!");
            return;
        }
        String[] tagsArray = new String[tags.size()];
        tags.toArray(tagsArray);
        MRNManager.preDownloadByTags(ApiPortalGlobalEnv.getContext(), tagsArray);
        // Success is sent as soon as MRNManager's call returns; nothing about how the download
        // went is passed back.
        msiContext.onSuccess("");
    }

    /**
     * msi的mrn API：预下载制定bundleName 业务包
     */
    @MsiApiMethod(name = "preDownloadWithBundleNames", request = PreDownloadBundleNameParam.class, scope = "mrn")
    public void msiPreDownloadWithBundleNames(PreDownloadBundleNameParam param, MsiContext msiContext) {
        // 预下载制定bundleName 业务包
        List<String> bundleNames = param.bundleNames;
        if (bundleNames == null || bundleNames.size() == 0) {
            msiContext.onError("bundleNames is empty!!!!");
            return;
        }
        String[] bundleNamesArray = new String[bundleNames.size()];
        bundleNames.toArray(bundleNamesArray);
        MRNManager.preDownloadByBundleNames(ApiPortalGlobalEnv.getContext(), bundleNamesArray);
        msiContext.onSuccess("");
    }

}
