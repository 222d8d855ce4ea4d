/*
 * Builds a full-size skeleton placeholder view for an MRN page from the skeleton and bundle names
 * carried by its MRNURL. createSkeletonView returns null only when the URL or either name is
 * missing. Otherwise findBundle looks up the bundle through MRNBundleManager and getSkeletonFile
 * resolves the named file inside that bundle. The view is still created when either lookup yields
 * null, in which case it receives a null file.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.dio.easy.DioFile;

/**
 * Skeleton 工具类
 *
 */
public final class SkeletonUtil {
    private SkeletonUtil() {
    }


    public static MrnSkeletonDrawerView createSkeletonView(Context context, MRNURL mrnurl) {
        if (mrnurl == null) {
            return null;
        }
        String skeleton = mrnurl.getSkeleton();
        if (android.text.TextUtils.isEmpty(skeleton)) {
            return null;
        }
        String bundleName = mrnurl.getBundleName();
        if (android.text.TextUtils.isEmpty(bundleName)) {
            return null;
        }
        MRNBundle bundle = findBundle(context, bundleName);

        DioFile skeletonFile = getSkeletonFile(bundle, skeleton);

        MrnSkeletonDrawerView skeletonView = new MrnSkeletonDrawerView(context, skeleton, skeletonFile);
        if (mrnurl.isSkeletonAnimDisabled()) {
            skeletonView.setOpenAnim(false);
        }
        try {
            // parseColor throws IllegalArgumentException on a string it cannot parse; the
            // background is then left unset rather than failing view creation.
            skeletonView.setBackgroundColor(Color.parseColor("#fefefe"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        skeletonView.setLayoutParams(params);
        return skeletonView;
    }

    public static MRNBundle findBundle(Context context, String skeletonBundle) {
        MRNBundleManager bundleManager = null;
        try {
            bundleManager = MRNBundleManager.sharedInstance();
        } catch (Exception e) {
            // If the shared instance cannot be obtained, one is created from the application
            // context, so context must be non-null on this path.
            bundleManager = MRNBundleManager.createInstance(context.getApplicationContext());
        }
        return bundleManager != null ? bundleManager.getHighestBundle(skeletonBundle) : null;
    }

    public static DioFile getSkeletonFile(MRNBundle bundle, String fileName) {
        if (bundle == null) {
            return null;
        }
        if (fileName.contains("$")) {
            // Only the text after the last "$" names the file, so "a$b$c" resolves to "c".
            String[] arr = fileName.split("\\$");
            fileName = arr[arr.length - 1];
        }
        DioFile skeletonFile = bundle.getDioFile(fileName);
        if (skeletonFile.exists() && skeletonFile.isFile()) {
            return skeletonFile;
        }
        return null;
    }
}
