/*
 * Configuration source that returns all values as JSON, reloads them, and registers per-key change
 * listeners.
 */
package com.dianping.configservice;

import org.json.JSONObject;

public interface ConfigService {
	public static final String ALL_KEYS = "*";

	JSONObject getAll();

	void refresh();

	void addListener(String key, ConfigChangeListener listener);

	void removeListener(String key, ConfigChangeListener listener);
}
