/*
 * Resolves privacy config items during app launch while recording which keys were looked up, so
 * later launches can preload them. getItem checks the file-loaded items, then the excluded keys,
 * then the delegate. Delegate hits and misses made with setFlag are tracked in two size-capped LRU
 * sets. persistLaunchConfig later writes those sets to storage. mergeItems and addExcludedKeys
 * replace the item map and excluded set with new copies rather than mutating them.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.meituan.android.privacy.interfaces.config.AppGuardPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.sankuai.common.utils.ProcessUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 启动期配置：优先使用{@link FileConfig}中的配置，未命中时回退到{@link Config}，
 * 并记录启动过程中用到的已注册/未注册配置key，供后续写入存储。
 */
class LaunchConfig implements Config {
	private static final String CONFIG_KEY = "config";
	private static final String HASH_KEY = "hash";
	private static final String POLICY_KEY = "policy";
	private static final String REG_STATUS_KEY = "reg_status";
	@NonNull
	private final Context context;
	@NonNull
	private final Config delegate;
	private final FileConfig fileConfig;
	private final ConfigStorage storage;
	private Map<String, Item> items;
	private Set<String> excludedKeys = Collections.emptySet();
	private static final int MAX_CACHE_SIZE = 30;
	/**
	 * Keys the delegate had no item for; capped at MAX_CACHE_SIZE counted additions.
	 */
	private final LruCacheSet<String> unregisteredSet = new LruCacheSet<>(MAX_CACHE_SIZE);
	/**
	 * Keys the delegate resolved, to be re-fetched and stored by persistLaunchConfig.
	 */
	private final LruCacheSet<String> preloadSet = new LruCacheSet<>(MAX_CACHE_SIZE);

	LaunchConfig(@NonNull Config delegate, @NonNull Context context, @NonNull FileConfig fileConfig, ConfigStorage storage) {
		this.delegate = delegate;
		this.context = context;
		this.fileConfig = fileConfig;
		this.storage = storage;
		this.items = fileConfig.items;
		this.excludedKeys = fileConfig.excludedKeys;
	}


	@Override
	public ConfigStorage.PermissionHints getPermissionHints(String privacyKey) {
		return delegate.getPermissionHints(privacyKey);
	}

	@Override
	public Item getItem(String privacyKey, boolean setFlag) {
		Item item = items.get(privacyKey);
		if (item != null) {
			return item;
		}
		// An excluded key returns null without consulting the delegate or being recorded.
		if (excludedKeys.contains(privacyKey)) {
			return null;
		}
		item = delegate.getItem(privacyKey, setFlag);
		// Only lookups with setFlag are recorded, so persistLaunchConfig's own lookups with false
		// do not feed back into the sets.
		if (setFlag) {
			if (item != null) {
				preloadSet.add(privacyKey, true);
			} else {
				unregisteredSet.add(privacyKey, true);
			}
		}
		return item;
	}

	@NonNull
	@Override
	public AppGuardPolicy getAppGuardPolicy(String api) {
		return fileConfig == null ? AppGuardPolicy.create() : fileConfig.getAppGuardPolicy(api);
	}

	public void addExcludedKeys(Set<String> set) {
		// Builds a new set because the initial value may be the immutable empty set.
		HashSet<String> keys = new HashSet<>();
		keys.addAll(excludedKeys);
		keys.addAll(set);
		excludedKeys = keys;
		for (String key : set) {
			// Added without the count limit, so these keys always enter the set, possibly evicting
			// older ones.
			unregisteredSet.add(key, false);
		}
	}

	@WorkerThread
	public void persistLaunchConfig() throws JSONException {
		// Only the main process writes, so other processes never overwrite the stored launch data.
		if (!ProcessUtils.isMainProcess(context)) {
			return;
		}
		Map<String, Item> additionalPolicyMap = new HashMap<>();
		for (String key : preloadSet.getKeys()) {
			Item item = delegate.getItem(key, false);
			// Keys whose item has since disappeared are dropped from the stored map.
			if (item == null) {
				continue;
			}
			additionalPolicyMap.put(key, item);
		}
		System.out.println("LDK: 启动过程中需要预先加载的配置: " + preloadSet.toString());
		System.out.println("LDK: 启动过程中使用到的未注册配置: " + unregisteredSet.toString());
		storage.preferences.setBytes("additional_launch", storage.serializeItems(additionalPolicyMap));
		storage.preferences.setStringSet("not_registered", unregisteredSet.getKeys());
	}

	public void mergeItems(Map<String, Item> itemMap) {
		Map<String, Item> stringItemMap = new HashMap<>();
		stringItemMap.putAll(items);
		// Incoming items replace existing ones with the same key.
		stringItemMap.putAll(itemMap);
		items = stringItemMap;
		for (String key : itemMap.keySet()) {
			preloadSet.add(key, false);
		}
	}

	@Override
	public PrivacyPolicy createPolicy(Item item, String permission, String api) {
		return PolicyImpl.create(permission, api, fileConfig.configKey, item);
	}

	@Override
	public String getHash() {
		return fileConfig.hash;
	}
}
