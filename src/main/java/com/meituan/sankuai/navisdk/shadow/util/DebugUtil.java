/*
 * Debug helpers that add labelled buttons to a layout, refusing labels already used, and set up
 * the navigation plugin with a debug InfoProvider when the manager has none. The label set is
 * static and is shared by every addButton call until clearButtons empties it.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.BuildConfig;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.uuid.GetUUID;

import java.util.HashSet;

public class DebugUtil {
    private static final String TAG = "DebugUtil";

    public static final int MAX_BUTTONS = 100;
    public static final int MAX_RETRY_TIMES = 10;
    public static final String BIZ_ID = "navi_debug";

    /**
     * Labels added since the last clearButtons, shared across all layouts, so a label is refused
     * even when it is added to a different layout.
     */
    private static final HashSet<String> addedButtonTexts = new HashSet<>();

    public static void addButton(
            final Context context,
            final LinearLayout linearLayout,
            final String text,
            final View.OnClickListener onClickListener
    ) {
        // A duplicate label is logged and ignored, so the first listener registered for that label
        // stays in place.
        if (addedButtonTexts.contains(text)) {
            LoganProxy.w("Shadow-MtNavi-DebugUtil " + "addBtn() called fail 已经添加过" + " text = [" + text + "], onClickListener = [" + onClickListener + "]",3);
            return;
        }

        addedButtonTexts.add(text);
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        linearLayout.addView(button);
    }

    /**
     * useAssetDebug is written to MtNaviManager on every call, but the InfoProvider setup runs
     * only when the manager has none, so a second call keeps the first provider.
     */
    public static void prepareDebugPlugin(final Activity mainActivity, final boolean useAssetDebug, @Nullable final IActionResultListener listener) {
        MtNaviManager.useAssetDebug = useAssetDebug;
        if (MtNaviManager.getInstance().getInfoProvider() == null) {
            String uuid = GetUUID.getInstance().getSyncUUID(mainActivity.getApplicationContext(), null);
            InfoProvider infoProvider = new InfoProvider(uuid, null);
            infoProvider.setUserId("123456");
            infoProvider.setIsDebugEnv(true);
            infoProvider.setAppId(10);
            infoProvider.setBizId(BIZ_ID);
            // This fixed version is the fallback, kept only if the package lookup below throws
            // NameNotFoundException.
            infoProvider.setAppVersion("5.7.200.1.4");

            try {
                infoProvider.setAppVersion(mainActivity.getApplication().getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                LoganProxy.w("Shadow-MtNavi-DebugUtil" + "preparePluginAllInOne() called with: " + "mainActivity = [" + mainActivity + "], useAssetDebug = [" + useAssetDebug + "], listener = [" + listener + "]",3);
            }

            infoProvider.setAppVersionCode(BuildConfig.VERSION_CODE);
            // Config is initialized before initLight, and both run before preparePlugin;
            // preparePlugin runs whether or not the provider was just created.
            MtNaviManager.getInstance().initConfig(mainActivity.getApplicationContext(), infoProvider);
            MtNaviManager.getInstance().initLight(mainActivity.getApplicationContext());
        }
        MtNaviManager.getInstance().preparePlugin(mainActivity.getApplication(), listener);
    }

    public static void clearButtons() {
        addedButtonTexts.clear();
    }
}
