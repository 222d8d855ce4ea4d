/*
 * Routes the text decoded from a scanned code to a screen. Only http, https and the app's two own
 * schemes are acted on. Own-scheme cashier launch links go to the buy action, and other own-scheme
 * links open inside this package. Links with the three fixed bike prefixes go to the bike scan
 * route, and links containing a stored partner string go to the web route wrapped in the bicycle
 * page. Anything else opens the in-app web view from buildWebIntent, and unsupported schemes or
 * any exception end in a decode-failure toast with lastTab appended.
 */
package com.meituan.android.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.sankuai.meituan.util.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫一扫跳转
 * <p/>
 */
public class ScanCodeUtils {
    private static final String mobikeDownloadUrlPrefix = "http://www.mobike.com/download/app.html?b=";
    private static final String t8PubUrlPrefix = "http://t8.pub/";
    private static final String t9PubUrlPrefix = "http://t9.pub/";
    private static final String bicycleWebUrlPrefix = "https://bicycle-map.app.example/web/bicycle?url=";

    public static void handleScanResult(Bundle resultBundle, Activity activity, boolean laucherActivityFlils, String lastTab) {
        CIPStorageCenter storageCenter = CIPStorageCenter.instance(activity, "homepage_bicycle");
        CIPStorageSPAdapter storagePrefs = CIPStorageSPAdapter.wrap(storageCenter);
        // Partner strings come from the homepage_bicycle storage channel; when none are stored the
        // empty default is used, and the partner loop below does nothing.
        Set<String> partners = storagePrefs.getStringSet("partner", new HashSet<>(), "bicycle");
        String scanCodeResultString = resultBundle.getString("result_url");
        List<String> allowedToLaunch = Arrays.asList("http", "https", "iexampleapp", "examplepayment");
        try {
            Uri uri = Uri.parse(scanCodeResultString);
            String scheme = uri.getScheme();
            // The scheme is lower-cased before the allow-list test, so HTTPS passes, while a
            // result with no scheme, such as plain text, takes the failure-toast branch.
            if (!TextUtils.isEmpty(scheme) && allowedToLaunch.contains(scheme.toLowerCase())) {
                // When the flag is set, lastTab is shown as a toast before navigating, whichever
                // branch follows.
                if (laucherActivityFlils) {
                    Toast.makeText(activity, lastTab, Toast.LENGTH_SHORT).show();
                }

                if ("iexampleapp".equals(scheme.toLowerCase()) || "examplepayment".equals(scheme.toLowerCase())) {
                    // Only host cashier with a path of exactly /launch goes to the buy action,
                    // carrying the raw scanned text and the fromscancode flag.
                    if ("cashier".equals(uri.getHost()) && "/launch".equals(uri.getPath())) {
                        Intent intent = new Intent("com.meituan.android.intent.action.buy");
                        intent.putExtra("scancodeurl", scanCodeResultString);
                        intent.putExtra("fromscancode", true);
                        activity.startActivity(intent);
                        return;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Restricting the intent to this package stops the app's own scheme from
                        // resolving to another installed app.
                        intent.setPackage(activity.getPackageName());
                        activity.startActivity(intent);
                        return;
                    }
                }

                // Prefix matching runs on the full URI text and is case-sensitive, unlike the
                // scheme check. The bike scan route gets the current time in milliseconds and the
                // original URI.
                if (!TextUtils.isEmpty(uri.toString()) && (uri.toString().startsWith(ScanCodeUtils.mobikeDownloadUrlPrefix)
                        || uri.toString().startsWith(ScanCodeUtils.t8PubUrlPrefix) || uri.toString().startsWith(ScanCodeUtils.t9PubUrlPrefix))) {
                    UriUtils.Builder bikeScanBuilder = new UriUtils.Builder("bike/scan");
                    bikeScanBuilder.appendParam("time", System.currentTimeMillis());
                    bikeScanBuilder.appendParam("url", uri.toString());
                    Intent bikeScanIntent = bikeScanBuilder.toIntent();
                    bikeScanIntent.setPackage(activity.getPackageName());
                    activity.startActivity(bikeScanIntent);
                    return;
                }

                for (String partner : partners) {
                    // A plain substring match against the raw scanned text, in the set's iteration
                    // order: the first partner found wins, and an empty partner string matches any
                    // result.
                    if (scanCodeResultString.contains(partner)) {
                        UriUtils.Builder builder = new UriUtils.Builder("web");
                        // The scanned text is percent-encoded once with Uri.encode and then placed
                        // after the fixed bicycle web prefix.
                        builder.appendParam("url", ScanCodeUtils.bicycleWebUrlPrefix + Uri.encode(scanCodeResultString));
                        Intent intentWeb = builder.toIntent();
                        intentWeb.setPackage(activity.getPackageName());
                        activity.startActivity(intentWeb);
                        return;
                    }
                }

                // No package is set here, so the view intent resolves through the normal intent
                // filters.
                Intent scanIntent = buildWebIntent(scanCodeResultString);
                activity.startActivity(scanIntent);
            } else {
                Toast.makeText(activity, activity.getString(R.string.qrcode_decode_fail) + lastTab, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable result or no activity for an intent, ends in the
            // same toast as an unsupported scheme.
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.qrcode_decode_fail) + lastTab, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The scanned text goes into the url query parameter through appendQueryParameter, which
     * percent-encodes it, so "a:b/c" becomes url=a%3Ab%2Fc.
     */
    public static Intent buildWebIntent(String scanCodeResultString) {

        Intent web = new Intent(Intent.ACTION_VIEW);

        web.setData(Uri.parse("iexampleapp://www.app.example/web").buildUpon().appendQueryParameter("url", scanCodeResultString).build());
        return web;

    }
}
