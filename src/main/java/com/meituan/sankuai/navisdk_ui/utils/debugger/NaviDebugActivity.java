/*
 * Debug entry screen that reads an adb_params query parameter from the launching intent's URI,
 * splits it into key/value pairs and acts on them. onCreate shows the help text and the parsed
 * map, then takes one of three paths. It can start a light navigation through MtNaviManager, open
 * the debug dialog once the debug plugin is ready, or prepare the plugin and forward to a
 * navigation page. launchNavi either builds a navigation intent carrying start parameters
 * serialized with Gson, or sends the raw adb_params string on to a navigation URI inside this
 * package. Status messages are posted to statusText, so initViews must run before any of them.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.IDebugProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DebugUtil;

import java.util.HashMap;
import java.util.List;

public class NaviDebugActivity extends Activity {
    private static final String TAG = "NaviDebugActivity";
    /**
     * Name of the query parameter read by getAdbParams; launchNavi appends it again when
     * forwarding to the navigation page.
     */
    public static final String ADB_PARAMS_KEY = "adb_params";

    private static final String SHOW_DEBUG_DIALOG_KEY = "showdebugdialog";
    private static final String USE_ASSET_PLUGIN_KEY = "useassetplugin";
    private static final String USE_UNIMAP_KEY = "useunimap";
    private static final String IS_LIGHT_KEY = "islight";
    /**
     * Escaped because String.split takes a regex, where a bare caret would be an anchor instead of
     * a separator.
     */
    private static final String PARAM_SEPARATOR_REGEX = "\\^";
    private static final String KEY_VALUE_SEPARATOR = ":";
    /**
     * Splits the points value into the start point and the end point; buildRoutePoints ignores
     * anything after the second item.
     */
    private static final String POINT_SEPARATOR = "_";
    /**
     * Splits one point into its two coordinates.
     */
    private static final String COORDINATE_SEPARATOR = ",";
    /**
     * Shown in statusText, with either the parsed map or the raw adb_params string appended after
     * its last line.
     */
    public static final String HELP_TEXT = "调试参数说明：\n" +
            "useassetplugin:通过Asset 的方式加载插件（仅在demo中可用）\n" +
            "useassetplugin:弹出调试弹窗\n" +
            "\n" +
            "举个例子：\n" +
            "仅打开调试弹窗：\n" +
            "adb shell am start -d \"demoapp://www.demoapp.example/mapchannel/navi/qatool\"\n" +
            "自动加载插件，并在成功后自动跳转导航\n" +
            "adb shell am start -d \"demoapp://www.demoapp.example/mapchannel/navi/qatool?" +
            ADB_PARAMS_KEY + "=" +
            "points:115.502463,39.77136_115.505781,39.774257_emulator^service:true^mode:driving^speed:50^" + USE_ASSET_PLUGIN_KEY + ":true\"\n" +
            "自动加载插件，并在成功后打开调试弹窗；并且支持点击跳转到导航页。\n" +
            "adb shell am start -d \"demoapp://www.demoapp.example/mapchannel/navi/qatool?" +
            ADB_PARAMS_KEY + "=" +
            "points:115.502463,39.77136_115.505781,39.774257_emulator^service:true^mode:driving^speed:50^" + USE_ASSET_PLUGIN_KEY + ":true^" + SHOW_DEBUG_DIALOG_KEY + ":true\"" + "\n" +
            "\n" +
            "解析后的参数:";

    /**
     * One text view reused for help, progress, failure and redirect messages; each new message
     * replaces the one before.
     */
    TextView statusText;

    /**
     * Asks the debug provider to turn the intent into start-navigation parameters. It returns null
     * when the intent or provider is absent, or when the provider throws, in which case a warning
     * with the exception message is logged first.
     */
    final ApiClass.StartNaviParams getNaviParams(final Intent naviIntent) {
        if (naviIntent == null) {
            return null;
        }
        IDebugProvider debugProvider = MtNaviManager.getInstance().getDebugProvider();
        if (debugProvider == null) {
            return null;
        }
        try {
            return debugProvider.checkNaviParamsForAPI(naviIntent);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-NaviDebugActivitycheckNaviParamsForAPI() called with: naviIntent = ["
                    + naviIntent + "]" + e.getMessage(), 3);
            return null;
        }
    }

    /**
     * Returns the adb_params value from the intent's data URI, decoded by Uri.getQueryParameter
     * and still joined by carets, or null if the intent, its URI or the parameter is missing.
     */
    static String getAdbParams(final Intent naviIntent) {
        if (naviIntent == null) {
            return null;
        }
        final Uri intentUri = naviIntent.getData();
        if (intentUri == null) {
            return null;
        }
        return intentUri.getQueryParameter(ADB_PARAMS_KEY);
    }

    /**
     * Kept as a field so onCreate can add the forward button after initViews has built the screen.
     */
    private LinearLayout contentLayout;

    /**
     * Builds the layout in code: statusText first, then the helper's debug buttons, all inside a
     * ScrollView with fill viewport so long help text can scroll.
     */
    private void initViews() {
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        statusText = new TextView(this);
        contentLayout.addView(statusText);
        setTheme(android.R.style.Theme_Light);
        DebugUIHelper.addDebugButtons(this, contentLayout);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.addView(contentLayout);
        setContentView(scrollView);
    }


    // Parses "key:value" pairs separated by '^', e.g. points:lng,lat_lng,lat^mode:driving^speed:50
    private static HashMap<String, String> parseAdbParams(final String params) {
        // Null or empty input gives null rather than an empty map, so callers must check for null.
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        final String[] terms = params.split(PARAM_SEPARATOR_REGEX);

        final HashMap<String, String> result = new HashMap<>();
        final int minLen = 2;
        for (int i = 0; i < ListUtils.size(terms); i++) {
            final String kvString = ListUtils.getItem(terms, i);
            if (TextUtils.isEmpty(kvString)) {
                continue;
            }
            // A term is kept only if it splits into exactly two parts. For example, 'speed:50'
            // passes, but 'speed' and 'speed:' are skipped because split drops the trailing empty
            // part. A value containing another colon is skipped too.
            final String kv[] = kvString.split(KEY_VALUE_SEPARATOR);
            if (kv == null || kv.length != minLen) {
                continue;
            }
            final String key = kv[0];
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            final String value = kv[1];

            // A repeated key keeps the value from its last occurrence.
            result.put(key, value);
        }

        return result;
    }

    /**
     * Returns null when the intent has no adb_params parameter, and also when the parameter is
     * empty, through parseAdbParams.
     */
    public static HashMap<String, String> parseIntentParams(final Intent naviIntent) {
        final String adbParams = getAdbParams(naviIntent);
        if (adbParams == null) {
            return null;
        }
        return parseAdbParams(adbParams);
    }

    /**
     * Uses only the first two underscore-separated items of 'points'; each point's two numbers are
     * passed to NaviRouteNode in reverse order. For example,
     * 115.502463,39.77136_115.505781,39.774257_emulator gives start (39.77136, 115.502463) and end
     * (39.774257, 115.505781), and the third item is ignored.
     */
    private ApiClass.NaviRouteNode[] buildRoutePoints(HashMap<String, String> map) {
        if (!map.containsKey("points") ||
                TextUtils.isEmpty(map.get("points"))) {
            return null;
        }

        final ApiClass.NaviRouteNode[] result = new ApiClass.NaviRouteNode[2];
        String pointsString = map.get("points");
        String[] pointStrs = pointsString.split(POINT_SEPARATOR);
        final int minLen = 2;
        // Returns null if there are fewer than two points or either lacks a comma; a point such as
        // '115.5,' passes this check but fails the length check below.
        if (pointStrs.length < minLen ||
                !pointStrs[0].contains(COORDINATE_SEPARATOR) ||
                !pointStrs[1].contains(COORDINATE_SEPARATOR)) {
            return null;
        }
        String[] start = pointStrs[0].split(COORDINATE_SEPARATOR);
        String[] end = pointStrs[1].split(COORDINATE_SEPARATOR);
        if (start.length < minLen || end.length < minLen) {
            return null;
        }
        result[0] = new ApiClass.NaviRouteNode(Double.parseDouble(start[1]), Double.parseDouble(start[0]));
        result[1] = new ApiClass.NaviRouteNode(Double.parseDouble(end[1]), Double.parseDouble(end[0]));

        return result;
    }

    private void startLightNavi(HashMap<String, String> map) {
        ApiClass.StartNaviParams params = new ApiClass.StartNaviParams();
        // Only driving, walking and riding are mapped; any other mode leaves engineMode unset.
        if (map.containsKey("mode") && !TextUtils.isEmpty(map.get("mode"))) {
            switch (map.get("mode")) {
                case "driving":
                    params.engineMode = "Driving";
                    break;
                case "walking":
                    params.engineMode = "Walking";
                    break;
                case "riding":
                    params.engineMode = "Riding";
                    break;
                default:
                    break;
            }
        }
        ApiClass.NaviRouteNode[] routeNodeList = buildRoutePoints(map);
        if (routeNodeList == null) {
            return;
        }
        params.startPoint = routeNodeList[0];
        params.endPoint = routeNodeList[1];
        // Returns silently if no light navigator codes exist; otherwise the first code is used as
        // the token for the transfer.
        List<String> tokens = MtNaviManager.getInstance().getLightNavigatorHashCodes();
        if (tokens == null || tokens.isEmpty()) {
            return;
        }
        String token = tokens.get(0);
        MtNaviManager.getInstance().transferToNaviMSC(this, token, params, "", new HashMap<>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The enter and exit hooks bracket the whole handler, including the call to super.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only the strategy extra is shown; a missing key reads as 0.
            int strategy = data.getExtras().getInt("strategy");
            statusText.setText("策略是:" + strategy);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears buttons left from an earlier instance before initViews adds new ones.
        DebugUtil.clearButtons();
        initViews();
        Intent intent = getIntent();
        HashMap<String, String> map = parseIntentParams(intent);
        if (map != null) {
            // The help and the parsed map are shown before any branch, so unknown keys still leave
            // visible feedback.
            statusText.setText(HELP_TEXT + map);
            // Any islight key ends the activity at once. Only the value true also starts light
            // navigation, and no other key is acted on.
            if (map.containsKey("islight")) {
                if (Boolean.parseBoolean(map.get("islight")))
                    startLightNavi(map);
                finish();
                return;
            }

            // A missing key, or any value other than a case-insensitive true, reads as false.
            final boolean useAssetPlugin = map.containsKey(USE_ASSET_PLUGIN_KEY) && Boolean.parseBoolean(map.get(USE_ASSET_PLUGIN_KEY));
            final boolean useUnimap = map.containsKey(USE_UNIMAP_KEY) && Boolean.parseBoolean(map.get(USE_UNIMAP_KEY));
            // When showdebugdialog is present, automatic navigation is skipped even if its value
            // is false.
            if (map.containsKey(SHOW_DEBUG_DIALOG_KEY)) {
                boolean showDebugDialog = Boolean.parseBoolean(map.get(SHOW_DEBUG_DIALOG_KEY));
                if (showDebugDialog) {
                    showLoadingPlugin(map);
                    DebugUtil.prepareDebugPlugin(this, true, new IActionResultListener() {
                        @Override
                        public void onFailure(final String message) {
                            super.onFailure(message);
                            showPluginLoadFailure(getIntent(), message);
                        }

                        @Override
                        public void onSuccess() {
                            MtNaviManager.getInstance().getDebugProvider().showDebugDialog(NaviDebugActivity.this);
                        }
                    });
                }
            } else if (map.size() > 1) {
                showLoadingPlugin(map);
                launchNavi(getIntent(), useAssetPlugin, useUnimap);
            }
            if (map.size() > 1) {
                // The manual button reuses the flags computed above, so it repeats the same launch
                // that may already have started automatically.
                DebugUtil.addButton(this, contentLayout, "转发跳转到导航页", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        launchNavi(getIntent(), useAssetPlugin, useUnimap);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugUIHelper.release(this);
    }

    /**
     * Prepares the debug plugin; on success it posts to the UI thread, starts one of two
     * destinations and finishes. On failure it only shows the message, and the screen stays open.
     */
    private void launchNavi(final Intent naviIntent, final boolean useAssetPlugin, final boolean useUnimap) {
        DebugUtil.prepareDebugPlugin(this, useAssetPlugin, new IActionResultListener() {
            @Override
            public void onFailure(final String message) {
                super.onFailure(message);
                showPluginLoadFailure(naviIntent, message);
            }

            @Override
            public void onSuccess() {
                statusText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The unimap path builds a new navigation intent with the StartNaviParams
                        // as JSON in an extra; if getNaviParams returns null, Gson writes the text
                        // null.
                        if (useUnimap) {
                            Uri uri = Uri.parse("demoapp://www.demoapp.example/mapchannel")
                                    .buildUpon()
                                    .appendQueryParameter("pagetype", "navigationnavigation")
                                    .appendQueryParameter("mapsource", "danchenavi")
                                    .build();
                            Intent navigationIntent = new Intent();
                            navigationIntent.setData(uri);
                            ApiClass.StartNaviParams naviParams = getNaviParams(naviIntent);
                            String naviParamsJson = new Gson().toJson(naviParams);
                            LoganProxy.w("Shadow-MtNavi-NaviDebugActivity ❤ startNavi() called with: naviParamsJson = [" + naviParamsJson + "]", 3);
                            navigationIntent.putExtra("START_NAVI_PARAMS", naviParamsJson);
                            // This path sets NEW_TASK; the other path instead limits its VIEW
                            // intent to this app's package.
                            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(navigationIntent);
                            finish();
                        } else {
                            // Passes the adb_params string on unchanged, so the navigation page
                            // receives the same pairs this screen parsed.
                            String uriStr = "demoapp://www.demoapp.example/mapchannel/navi/navigation?adb_params=" + getAdbParams(naviIntent);
                            LoganProxy.w("Shadow-MtNavi-NaviDebugActivity  ❤ uri:" + uriStr, 3);
                            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                            localIntent.setPackage(NaviDebugActivity.this.getPackageName());
                            showRedirectInfo(naviIntent, uriStr);
                            startActivity(localIntent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted to statusText so it can be called from any thread; it replaces the text set in
     * onCreate.
     */
    private void showLoadingPlugin(final HashMap<String, String> map) {
        statusText.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(HELP_TEXT + map +"\n正在加载插件...");
            }
        });
    }

    /**
     * Shows the raw adb_params string rather than the parsed map, followed by the failure message;
     * it does not finish the activity.
     */
    final void showPluginLoadFailure(final Intent naviIntent, final String message) {
        statusText.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(HELP_TEXT + getAdbParams(naviIntent) + "\n插件加载失败:" + message);
            }
        });
    }

    final void showRedirectInfo(final Intent naviIntent, final String redirectUri) {
        statusText.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(HELP_TEXT + getAdbParams(naviIntent)
                        + "\n" + (redirectUri != null ? "转跳：\n" + redirectUri : ""));
            }
        });
    }
}
