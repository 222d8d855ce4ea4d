/*
 * Installs bundles from an asset JSON config and later stops them all. install reads the main
 * config and an optional debug config, has JsonParser turn them into BundleInfo entries, and drops
 * entries whose type bits miss the current build flag or whose process rule fails. It creates each
 * remaining entry through the shared DefaultBundleFactory, records it, and then starts the new
 * bundles in config order. uninstall walks the recorded infos and bundles in parallel, stops each
 * one and clears all three collections. Both methods are marked for the main thread, and the
 * collections are unsynchronized.
 */
package com.sankuai.saas.framework.bundle;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.bundle.enumeration.BundleType;
import com.sankuai.saas.framework.bundle.factory.BundleFactory;
import com.sankuai.saas.framework.bundle.factory.DefaultBundleFactory;
import com.sankuai.saas.framework.bundle.model.BundleInfo;
import com.sankuai.saas.framework.utils.CommonUtils;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.JsonParser;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @description 业务组件中心
 * 管理bundle的安装、开启和关闭
 *
 */
public final class BundleCenter {
    /**
     * Shared singleton whose create never returns null, because it falls back to a DefaultBundle.
     */
    private final BundleFactory factory = DefaultBundleFactory.getInstance();

    private final List<BundleInfo> bundleInfos = new ArrayList<>();

    /**
     * Bundles keyed by name; a later bundle with the same name replaces the earlier entry here but
     * not in the two lists.
     */
    private final Map<String, IBundle> bundles = new LinkedHashMap<>();

    /**
     * Bundle instances in the same order as bundleInfos, one per info.
     */
    private final List<IBundle> installedBundles = new ArrayList<>();

    private BundleCenter() {
    }

    /**
     * Lazy singleton: the holder class, and with it the instance, is initialized by the JVM on
     * first call.
     */
    public static BundleCenter getInstance() {
        return InnerHolder.instance;
    }

    private static final class InnerHolder {
        private static final BundleCenter instance = new BundleCenter();
    }

    /**
     * The main process accepts every bundle. Other processes accept only bundles whose
     * multiProcess regex matches the whole process name: '.*:remote' matches 'app:remote', while
     * ':remote' does not, because matches() needs a full match.
     */
    private static boolean matchesProcess(@NonNull BundleInfo bundle) {
        if (CommonUtils.isMainProcess()) {
            return true;
        }
        String regex = bundle.getMultiProcess();
        if (TextUtils.isEmpty(regex)) {
            return false;
        }
        Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (Exception e) {
            // A malformed regex fails the install and names the bundle, rather than silently
            // skipping it.
            throw new IllegalArgumentException(
                    String.format("the bundle (%s) multi process config is illegal", bundle.getName()), e);
        }
        String processName = CommonUtils.getCurrentProcessName();
        if (processName == null) {
            // The empty string keeps Pattern.matcher off null; it matches only regexes that accept
            // empty input.
            processName = "";
        }
        return pattern.matcher(processName).matches();
    }

    /**
     * install bundle model.
     *
     * @param bundleJsonFileName bundle assets json file name
     * @param configName         debug bundle config assets file name, may be empty
     */
    @MainThread
    public void install(@NonNull String bundleJsonFileName, @Nullable String configName) {
        // read file content
        String bundleConfig = IOUtils.readAssetFile(bundleJsonFileName);
        String debugBundleConfig = TextUtils.isEmpty(configName) ? null : IOUtils.readAssetFile(configName);

        Preconditions.requireNonEmptyWithMessage(bundleConfig, "plz make sure bundle config asset file have content, asset file name is " + bundleJsonFileName);

        // parse json
        List<BundleInfo> infos = JsonParser.parseBundleInfos(bundleConfig, debugBundleConfig);

        Preconditions.checkArgumentWithMessage(infos.size() > 0, "there is no one bundle config, plz check, asset file name is " + bundleJsonFileName);

        // Type is a bit mask: ALL (3) & RELEASE (2) = 2 keeps the bundle in release builds, while
        // DEBUG (1) & RELEASE (2) = 0 skips it.
        int filterFlag = BundleContext.isDebug() ? BundleType.DEBUG : BundleType.RELEASE;
        List<IBundle> installList = new ArrayList<>();
        for (BundleInfo info : infos) {
            // check bundle type
            if ((info.getType() & filterFlag) == 0) {
                continue;
            }
            //check multi process specified or not
            if (!matchesProcess(info)) {
                continue;
            }

            // create bundle instance and store to the bundle set
            IBundle bundle = factory.create(info);
            Preconditions.requireNonNullWithMessage(bundle, "couldn't load bundle, plz check, the bundle name is " + info.getName());

            installList.add(bundle);
            bundles.put(info.getName(), bundle);
            bundleInfos.add(info);
            installedBundles.add(bundle);
        }

        // Starting happens in a second pass, so every bundle from this call is recorded before any
        // of them starts.
        for (IBundle bundle : installList) {
            bundle.start();
        }
    }

    /**
     * uninstall bundle model
     */
    @MainThread
    public void uninstall() {
        // Index i pairs each info with the bundle created for it. Repeated install calls append,
        // so one uninstall stops the bundles from all of them.
        for (int i = 0; i < bundleInfos.size(); i++) {
            BundleInfo info = bundleInfos.get(i);
            // get bundle
            IBundle bundle = installedBundles.get(i);
            // stop
            if (bundle != null) {
                bundle.stop();
            } else if (BundleContext.isDebug()) {
                // exception
                throw new IllegalStateException("there is no exist corresponding bundle, bundle name is " + info.getName());
            }
        }

        //clear
        bundleInfos.clear();
        installedBundles.clear();
        bundles.clear();
    }
}
