/*
 * Collects per-app configuration from providers found through ServiceLoader and answers lookups
 * for headers, bundle params, React packages and network interceptors. loadProviders must run
 * after ServiceLoader is initialized. It fills providersByName and reactPackagesByName, keyed by
 * each provider's getAppName(), and appends every provider's extra packages to allReactPackages.
 * The query methods only read these maps, so before loading they return null or empty results.
 * Every method locks on the class, so loading and lookups never interleave.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.WritableMap;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MRNConfigManager {

    /**
     * Providers grouped by the app name each one reports. Several providers may share a name and
     * are kept in load order.
     */
    private static Map<String, List<IMRNConfigProvider>> providersByName = new HashMap<>();
    /**
     * Packages from each provider's getReactPackages, grouped under the same app names as
     * providersByName.
     */
    private static Map<String, List<ReactPackage>> reactPackagesByName = new HashMap<>();
    /**
     * Extra packages from all loaded providers, whatever their app name. getAllReactPackages hands
     * out this list itself.
     */
    private static List<ReactPackage> allReactPackages = new ArrayList<>();
    /**
     * Service keys still waiting to be loaded. It is null until the first loadProviders call after
     * ServiceLoader init, and a key leaves it once its provider has loaded.
     */
    private static Map<String, String> providerConfigs;

    public static synchronized Map<String, String> getConfig(String providerFeature) {
        return getConfigFromKey(providerFeature, null);
    }

    /**
     * The name must split on '_' into exactly three parts: the middle part is the app and the last
     * part is the bundle. For example, "rn_food_home" gives app "food" and bundle "home", while
     * "rn_food" or "rn_a_b_c" gives null.
     */
    public static synchronized Map<String, String> getConfigFromKey(String bundleName, WritableMap bundleParams) {
        if (TextUtils.isEmpty(bundleName)) return null;
        String[] array = bundleName.split("_");
        if (array.length != 3) return null;
        return collectConfig(array[1], array[2], bundleParams);
    }

    /**
     * Merges maps from every provider of the app in list order. A later provider overwrites an
     * earlier one on the same key, and within one provider bundle params overwrite headers.
     * Returns null, not an empty map, when the app has no providers.
     */
    public static synchronized Map<String, String> collectConfig(String appName, String bundleName, WritableMap bundleParams) {
        if (providersByName == null || TextUtils.isEmpty(appName) || TextUtils.isEmpty(bundleName)) return null;
        List<IMRNConfigProvider> configProviders = providersByName.get(appName);
        if (configProviders == null || configProviders.size() <= 0) return null;
        Map<String, String> config = new HashMap<>();
        for (IMRNConfigProvider configProvider : configProviders) {
            if (configProvider == null) continue;
            Map<String, String> headers = configProvider.getCustomHeaders(bundleName);
            if (headers != null)
                config.putAll(headers);
            if (bundleParams != null) {
                Map<String, String> bundleParamsMap = configProvider.getBundleParams(bundleName, bundleParams);
                if (bundleParamsMap != null)
                    config.putAll(bundleParamsMap);
            }
        }
        return config;
    }

    /**
     * Returns null when the app has no providers or none of them asks for a package key. Otherwise
     * it returns a list, which may be empty.
     */
    public static synchronized List<ReactPackage> getReactPackages(String appName, String bundleName) {
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(bundleName)) return null;
        List<IMRNConfigProvider> configProviders = providersByName.get(appName);
        if (configProviders == null || configProviders.size() <= 0) return null;
        List<ReactPackageKey> packageKeys = new ArrayList<>();
        for (IMRNConfigProvider configProvider : configProviders) {
            List<ReactPackageKey> keys = configProvider.getPackageKeys(bundleName);
            if (keys != null) {
                packageKeys.addAll(keys);
            }
        }
        if (packageKeys.size() <= 0) {
            return null;
        }
        // A key with an empty package name asks for every package registered for the app. Keys with a
        // non-empty package name ask only for packages of that name, grouped under the app name.
        Set<String> defaultPackages = new HashSet<>();
        Map<String, List<String>> namedPackages = new HashMap<>();
        // Example: keys (food,""), (food,"map") and (shop,"pay") give defaultPackages {food} and
        // namedPackages {food:[map], shop:[pay]}. The next loop drops food's named list, so only
        // shop:[pay] remains.
        for (ReactPackageKey key : packageKeys) {
            if (TextUtils.isEmpty(key.packageName)) {
                defaultPackages.add(key.appName);
            } else {
                List<String> namedList;
                if (namedPackages.containsKey(key.appName)) {
                    namedList = namedPackages.get(key.appName);
                } else {
                    namedList = new ArrayList<>();
                    namedPackages.put(key.appName, namedList);
                }
                namedList.add(key.packageName);
            }
        }
        List<ReactPackage> result = new ArrayList<>();
        // Each default key appends the app's whole package list and drops any named request made
        // under the same app name.
        for (String defaultPackage : defaultPackages) {
            namedPackages.remove(defaultPackage);
            List<ReactPackage> reactPackages = reactPackagesByName.get(defaultPackage);
            if (reactPackages != null) {
                result.addAll(reactPackages);
            }
        }
        for (Map.Entry<String, List<String>> entry : namedPackages.entrySet()) {
            List<ReactPackage> reactPackages = reactPackagesByName.get(entry.getKey());
            if (reactPackages != null) {
                // Only IMRNReactPackage instances have a name to match. A matching package is
                // added once, even if its name is repeated in the request.
                for (ReactPackage reactPackage : reactPackages) {
                    if (!(reactPackage instanceof IMRNReactPackage)) {
                        continue;
                    }
                    IMRNReactPackage imrnReactPackage = (IMRNReactPackage) reactPackage;
                    for (String packageName : entry.getValue()) {
                        if (TextUtils.equals(packageName, imrnReactPackage.getName())) {
                            result.add(reactPackage);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Queries the providers of every app, not only those under appName, and passes appName so each
     * provider decides what to add. Returns an empty list, not null, when no provider gives
     * interceptors.
     */
    public static synchronized List<Interceptor> getInterceptors(String appName) {
        if (providersByName == null || TextUtils.isEmpty(appName)) return null;
        List<Interceptor> interceptors = new ArrayList<>();
        for (List<IMRNConfigProvider> list : providersByName.values()) {
            if (list == null || list.size() <= 0) {
                continue;
            }
            for (IMRNConfigProvider provider : list) {
                List<Interceptor> providerInterceptors = provider.getInterceptors(appName);
                if (providerInterceptors != null) {
                    interceptors.addAll(providerInterceptors);
                }
            }
        }
        return interceptors;
    }

    public static synchronized List<ReactPackage> getAllReactPackages() {
        return allReactPackages;
    }

    public static void loadProviders() {
        synchronized (MRNConfigManager.class) {
            if (!ServiceLoader.isInitialized()) return;
            // The service map is read only once. Later calls reuse the remaining keys, so a key
            // whose load found nothing is retried.
            if (providerConfigs == null) {
                Map<String, Map<String, String>> serviceMap = ServiceLoader.getServiceMap();
                if (serviceMap != null) {
                    providerConfigs = serviceMap.get(IMRNConfigProvider.class.getName());
                }
                if (providerConfigs == null) {
                    providerConfigs = new HashMap<>();
                }
            }
            // Nothing is left to load, either because no services were declared or because all of
            // them have loaded.
            if (providerConfigs.size() <= 0) return;
            Set<String> toBeRemovedKeys = new HashSet<>();
            for (Map.Entry<String, String> providerEntry : providerConfigs.entrySet()) {
                List<IMRNConfigProvider> providers = ServiceLoader.loadServices(IMRNConfigProvider.class, providerEntry.getKey());
                if (providers != null && providers.size() > 0) {
                    // Only the first implementation found for a key is used.
                    IMRNConfigProvider provider = providers.get(0);
                    String appName = provider.getAppName();
                    List<IMRNConfigProvider> list;
                    if (providersByName.containsKey(appName)) {
                        list = providersByName.get(appName);
                    } else {
                        list = new ArrayList<>();
                        providersByName.put(appName, list);
                    }
                    list.add(provider);

                    // The list is created even when the provider gives no packages, so every
                    // loaded app name gets an entry here.
                    List<ReactPackage> list1;
                    if (reactPackagesByName.containsKey(appName)) {
                        list1 = reactPackagesByName.get(appName);
                    } else {
                        list1 = new ArrayList<>();
                        reactPackagesByName.put(appName, list1);
                    }
                    List<ReactPackage> reactPackages = provider.getReactPackages();
                    if (reactPackages != null) {
                        list1.addAll(reactPackages);
                    }

                    if (provider.getExtraReactPackages() != null) {
                        allReactPackages.addAll(provider.getExtraReactPackages());
                    }

                    // Removal waits until after the loop so that the entry set being iterated is
                    // not changed. Keys whose load returned nothing stay for the next call.
                    toBeRemovedKeys.add(providerEntry.getKey());

                }
            }
            for (String toBeRemovedKey : toBeRemovedKeys) {
                providerConfigs.remove(toBeRemovedKey);
            }
        }
    }

}
