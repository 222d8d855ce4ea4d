package com.sankuai.saas.framework.bundle;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.JsonParser;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses override the hooks. startBundle calls them in a fixed order: parseExtra, then config
 * loading, then registerBundleService, then registerInitTask, then onStart. stopBundle unregisters
 * components, then services, then calls onStop.
 */
public abstract class BundleActivator {
    private static final String DEFAULT_ASSETS_DIR = "bundleframework";

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 10;
    public static final int LEVEL_2 = 20;
    public static final int LEVEL_3 = 30;
    public static final int LEVEL_4 = 40;
    public static final int LEVEL_5 = 50;

    // bundle conditions
    private final List<ConditionInfo> conditions = new ArrayList<>();
    // bundle routes, include routers and actions
    private final List<RouteInfo> routes = new ArrayList<>();

    /**
     * load bundle config & register
     */
    private void loadBundleConfig() {
        // load bundle config
        String assetFileName = bundleFileName();
        // A null or empty name skips loading and registration. The condition and route lists then
        // stay empty, and stopBundle unregisters empty lists.
        if (!TextUtils.isEmpty(assetFileName)) {
            // For example, "home.json" becomes "bundleframework/home.json" where the separator is
            // "/".
            assetFileName = DEFAULT_ASSETS_DIR + File.separator + assetFileName;
            loadComponents(assetFileName);

            // register bundle config
            registerComponents();
        }
    }

    /**
     * load components (condition, router, action...).
     */
    private void loadComponents(@NonNull String assetFileName) {
        String bundleContent = IOUtils.readAssetFile(assetFileName);
        // A named asset with no content fails here rather than registering nothing.
        Preconditions.requireNonEmptyWithMessage(bundleContent, "plz make sure bundle asset file have content, asset file name is " + assetFileName);

        JSONObject bundleObj = JsonParser.parseJsonObject(bundleContent);
        // If parsing yields null, the lists stay empty, but registerComponents still runs.
        if (bundleObj != null) {
            // conditions
            JsonParser.parseConditions(bundleObj.getJSONArray("conditions"), conditions);

            // routers
            JsonParser.parseRoutes(bundleObj.getJSONArray("routers"), routes, 1);

            // actions
            JsonParser.parseRoutes(bundleObj.getJSONArray("actions"), routes, 2);
        }
    }

    /**
     * register components (condition, router, action...)
     */
    private void registerComponents() {
        // register conditions
        BundlePlatform.addConditions(conditions);

        // register routes
        BundlePlatform.addRoutes(routes);
    }

    /**
     * unregister components (condition, router, action...)
     */
    private void unregisterComponents() {
        // unregister conditions
        BundlePlatform.removeConditions(conditions);

        // unregister routes
        BundlePlatform.removeRoutes(routes);
    }

    /**
     * be invoked when bundle start
     */
    public final void startBundle(@Nullable JSONObject bundleExtra) {
        // parse extra
        if (bundleExtra != null && bundleExtra.size() > 0) {
            // This runs before loadBundleConfig, so bundleFileName can depend on values read from
            // the extra. It is skipped for null or empty extras.
            parseExtra(bundleExtra);
        }

        // load assets file store bundle route config, and register into center
        loadBundleConfig();

        // register bundle services
        registerBundleService();

        // register init tasks
        registerInitTask(Aurora.getInstance());

        // invoked after bundle started
        onStart();
    }

    /**
     * be invoked when bundle terminated
     */
    public final void stopBundle() {
        // Unregisters the same list instances that startBundle filled.
        unregisterComponents();

        unRegisterBundleService();

        // invoked when bundle terminated
        onStop();
    }

    /**
     * be invoked at the end of {@link #startBundle(JSONObject)}
     */
    protected void onStart() {

    }

    /**
     * be invoked when bundle terminated
     */
    protected void onStop() {

    }

    /**
     * LEVEL_0 unless a subclass overrides it.
     */
    public int priority() {
        return LEVEL_0;
    }

    /**
     * bundle config asset file name, located under assets/bundleframework/
     *
     * @return null or empty if the bundle has no config file
     */
    protected String bundleFileName() {
        // Null here means no config is loaded.
        return null;
    }

    /**
     * parse bundle extra.
     */
    protected void parseExtra(JSONObject extra) {

    }

    /**
     * register bundle services
     */
    protected void registerBundleService() {

    }

    /**
     * unregister bundle services
     */
    protected void unRegisterBundleService() {

    }

    /**
     * register init task depends Aurora
     */
    protected void registerInitTask(Aurora workAurora) {

    }
}
