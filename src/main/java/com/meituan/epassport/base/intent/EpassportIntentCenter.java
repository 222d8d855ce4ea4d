package com.meituan.epassport.base.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meituan.epassport.base.constants.EpassportIntentConstants;

/**
 * 意图跳转中心
 */
public class EpassportIntentCenter {

    /**
     * 根据给定的Context、Uri、Bundle和Flags构建一个ViewIntent。
     *
     * @param context 上下文对象
     * @param uri     Intent的Uri
     * @param bundle  Intent的Bundle
     * @param flags   Intent的标志位
     * @return 构建好的Intent
     */
    public static Intent createViewIntent(Context context, Uri uri, Bundle bundle, int flags) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);

        // -1 means keep the default flags. setFlags replaces rather than adds.
        if (-1 != flags) {
            intent.setFlags(flags);
        }

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Pinning the package limits resolution to activities inside the host app.
        if (context != null) {
            intent.setPackage(context.getPackageName());
        }

        return intent;
    }

    /**
     * 判断给定的Uri是否在白名单中
     *
     * @param uri 需要校验的Uri
     * @return 如果Uri在白名单中则返回true，否则返回false
     */
    public static boolean isWhitelistedUri(Uri uri) {
        // This is a plain prefix match on the whole URI string, so each entry decides exactly
        // where matching stops. uri must be non-null.
        for (String scheme : EpassportIntentConstants.SCHEMES) {
            if (uri.toString().startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据给定的Context、Uri、Bundle、Flags和EpassportIntentResult，打开一个带有结果的URI
     *
     * @param context 上下文对象
     * @param uri      要打开的URI
     * @param bundle   要传递给Activity的额外数据
     * @param flags    启动Activity时使用的标志
     * @param intentResult  用于处理结果的回调接口
     * @return 是否成功启动Activity
     */
    public static boolean openUriWithResult(Context context, Uri uri, Bundle bundle, int flags, EpassportIntentResult intentResult) {
        // These checks run before any Intent is built. Rejection returns false without calling
        // intentResult.
        if (context == null || uri == null || uri.getScheme() == null || !isWhitelistedUri(uri)) {
            return false;
        }
        try {
            Intent intent = createViewIntent(context, uri, bundle, flags);
            // Throws when nothing in the package handles the URI. The exception is caught below
            // and reported through onFailure.
            context.startActivity(intent);
            if (intentResult != null) {
                // onSuccess means the start request was accepted, not that the target finished.
                intentResult.onSuccess();
            }
            return true;
        } catch (Exception e) {
            if (intentResult != null) {
                intentResult.onFailure(e);
            }
            return false;
        }
    }

    /**
     * 根据给定的Context和Uri，调用方法openUriWithBundle并返回结果
     * @param context 上下文对象
     * @param uri     要打开的Uri
     * @return 如果成功打开Uri，则返回true；否则，返回false
     */
    public static boolean openUri(Context context, Uri uri) {
        return openUriWithBundle(context, uri, null);
    }

    /**
     * 根据给定的Context、Uri和Bundle打开URI
     *
     * @param context 上下文对象
     * @param uri     要打开的Uri
     * @param bundle  要传递给Activity的Bundle
     * @return 如果成功打开URI，则返回true，否则返回false
     */
    public static boolean openUriWithBundle(Context context, Uri uri, Bundle bundle) {
        // -1 leaves the Intent flags unchanged.
        return openUriWithFlags(context, uri, bundle, -1);
    }

    /**
     * 根据给定的Context、Uri、Bundle和Flags打开一个URI
     *
     * @param context 上下文对象
     * @param uri     需要打开的URI
     * @param bundle  打开URI时传递的Bundle对象
     * @param flags   打开URI时的标志符
     * @return 是否成功打开URI
     */
    public static boolean openUriWithFlags(Context context, Uri uri, Bundle bundle, int flags) {
        return openUriWithResult(context, uri, bundle, flags, null);
    }

}
