/*
 * Intent action names for pushing and pulling config between processes, and the extra key under
 * which the list of pushed keys travels.
 */
package com.sankuai.peripheral.config;

class Constants {

    private Constants() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    static final String ACTION_PUSH_CONFIG = "com.sankuai.peripheral.action.PUSH_CONFIG";
    static final String ACTION_PULL_CONFIG = "com.sankuai.peripheral.action.PULL_CONFIG";
    static final String KEY_CONFIG_KEY_SET = "configKeySet";
}
