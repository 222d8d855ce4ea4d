/*
 * Decides, per page, whether a bundle matches a configured clean rule. match finds the first
 * Config whose pageName equals the given page, then applies that config's whitelist or blacklist
 * mode. initOffset is only stored and returned.
 */
package com.meituan.met.mercury.load.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.met.mercury.load.utils.DDUtils;

import java.util.List;
import java.util.Objects;

@Keep
public class InstantCleanConfig {

    private List<Config> configs;
    private long initOffset;

    /**
     * If DDUtils.isEmpty flags configs, or either name is null or empty, the answer is false
     * before any lookup.
     */
    public boolean match(String pageName, String bundleName) {
        if (DDUtils.isEmpty(configs)
                || TextUtils.isEmpty(pageName)
                || TextUtils.isEmpty(bundleName)
                ) {
            return false;
        }

        // 只看第一个 pageName 相同的配置
        for (Config c : configs) {
            // Null entries are skipped, and later configs with the same pageName are never
            // consulted.
            if (c != null && Objects.equals(pageName, c.getPageName())) {
                if (c.isWhitelistMode()) {
                    List<String> whitelist = c.getWhitelist();
                    // Whitelist mode matches only listed bundles, and nothing when the whitelist
                    // is empty. For example, whitelist [a, b] with bundle b gives true, and with c
                    // gives false.
                    return (!DDUtils.isEmpty(whitelist) && whitelist.contains(bundleName));
                } else {
                    List<String> blacklist = c.getBlacklist();
                    // Blacklist mode matches every bundle not listed, and everything when the
                    // blacklist is empty. For example, blacklist [a] with bundle b gives true.
                    return (DDUtils.isEmpty(blacklist) || !blacklist.contains(bundleName));
                }
            }
        }

        return false;
    }

    public List<Config> getConfigs() {
        return configs;
    }

    public long getInitOffset() {
        return initOffset;
    }

    public void setConfigs(List<Config> configs) {
        this.configs = configs;
    }

    public void setInitOffset(long initOffset) {
        this.initOffset = initOffset;
    }

    public static class Config {

        private String pageName;
        private List<String> whitelist;
        private List<String> blacklist;

        /**
         * Defaults to whitelist mode, where an empty whitelist matches nothing.
         */
        private boolean whitelistMode = true;

        public String getPageName() {
            return pageName;
        }

        public List<String> getWhitelist() {
            return whitelist;
        }

        public List<String> getBlacklist() {
            return blacklist;
        }

        public boolean isWhitelistMode() {
            return whitelistMode;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setWhitelist(List<String> whitelist) {
            this.whitelist = whitelist;
        }

        public void setWhitelistMode(boolean whitelistMode) {
            this.whitelistMode = whitelistMode;
        }

        public void setBlacklist(List<String> blacklist) {
            this.blacklist = blacklist;
        }

    }

}
