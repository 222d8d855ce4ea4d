/*
 * Adds config entries to the shared source storage, passing true as store's flag, unlike the
 * file-backed sources, which pass false.
 */
package com.sankuai.peripheral.config;

class OuterSource extends ConfigSource {
    void addConfig(String key, int p, String v) {
        store(new Config(key, p, v), true);
    }
}
