/*
 * Splits requested resource names into library and asset names by prefix, packs them into
 * DynParams, and passes them to DynLoaderInit for either on-demand download or pre-download,
 * depending on the scene string.
 */
package com.meituan.android.loader.impl;

import com.meituan.android.loader.DynParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynLoaderPreDownloadImpl {

    private static final String HOMEPAGE_SCENE = "homepage";
    private static final String AS_NEED_SCENE = "asNeed";

    /**
     * A null list only logs; any scene other than "asNeed" or "homepage" still parses the names
     * but starts no download.
     */
    public static void preDownload(String scene, String businessName, List<String> needDownResources, Map<String, String> cfgs) {
        DynParams.DynParamsBuilder builder = new DynParams.DynParamsBuilder();
        List<String> libs = new ArrayList<>();
        List<String> assets = new ArrayList<>();
        if (needDownResources != null) {
            // Names with neither prefix are skipped, so a list holding only such names yields two
            // empty lists.
            for (String res : needDownResources) {
                if (res.startsWith("dynloader_lib-")) {
                    libs.add(DynLoaderUtils.parseLibName(res));
                } else if (res.startsWith("dynloader_assets-")) {
                    assets.add(DynLoaderUtils.parseAssetName(res));
                }
            }

            builder.setLibs(libs)
                    .setAssets(assets);

            // Each branch builds its DynParams only after both lists are set on the builder.
            if (AS_NEED_SCENE.equals(scene)) {
                //按需加载
                DynParams params = builder.build();
                DynLoaderInit.downloadOnDemand(params);
                DynLoaderUtils.log("按需下载 params："+params.toString());
            } else if (HOMEPAGE_SCENE.equals(scene)) {
                //预下载
                DynParams params = builder.build();
                DynLoaderUtils.log("预下载 params："+params.toString());
                DynLoaderInit.preDownload(params);
            }
        } else {
            DynLoaderUtils.log("预下载 使用dynloader的兜底方案，什么都不做");
        }
    }
}
