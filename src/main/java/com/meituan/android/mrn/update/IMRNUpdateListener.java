package com.meituan.android.mrn.update;

import java.util.List;

/**
 * Receives check-update results, with bundles to delete reported apart from bundles to update.
 */
public interface IMRNUpdateListener {
    /**
     * @param isRsp         是否是响应 upgrade 请求
     * @param bundles       接口返回需要更新的 bundle
     * @param deleteBundles 接口返回需要删除的 bundle
     */
    void onUpdate(boolean isRsp, List<ResponseBundle> bundles
            , List<ResponseDeleteBundleInfo> deleteBundles);

    void onError(Throwable e);
}
