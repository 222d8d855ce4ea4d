/*
 * Callback receiving a config key with its previous and new values.
 */
package com.dianping.configservice;

public interface ConfigChangeListener {
	void onConfigChanged(String key, Object oldValue, Object newValue);
}
