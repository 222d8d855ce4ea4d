/*
 * Immutable descriptor of one JS bundle. The Builder collects biz, entry and component, and
 * build() rejects any that are unset. The constructor derives the bundle name from biz and entry
 * and an activity id from all three.
 */
package com.sankuai.saas.foundation.mrn.model;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Locale;

public class MRNJsBundle {
    private final String biz;
    private final String entry;
    private final String component;
    private final String bundleName;
    private final String activityId;

    public static class Builder {

        private String biz;
        private String entry;
        private String component;

        public MRNJsBundle build() {
            // The setters accept anything, so this is the only place missing fields are caught.
            Preconditions.requireNonNull(biz);
            Preconditions.requireNonNull(entry);
            Preconditions.requireNonNull(component);
            return new MRNJsBundle(this);
        }

        public Builder setBiz(@NonNull String biz) {
            this.biz = biz;
            return this;
        }

        public Builder setEntry(@NonNull String entry) {
            this.entry = entry;
            return this;
        }

        public Builder setComponent(@NonNull String component) {
            this.component = component;
            return this;
        }
    }

    private MRNJsBundle(Builder builder) {
        biz = builder.biz;
        entry = builder.entry;
        component = builder.component;
        // Example: biz "shop", entry "home", component "main" gives bundleName "rn_shop_home" and
        // activityId "rn_shop_home_main".
        bundleName = String.format(Locale.getDefault(), "rn_%s_%s", biz, entry);
        activityId = String.format(Locale.getDefault(), "rn_%s_%s_%s", biz, entry, component);
    }

    public String getBiz() {
        return biz;
    }

    public String getEntry() {
        return entry;
    }

    public String getComponent() {
        return component;
    }

    public String getBundleName() {
        return bundleName;
    }

    @Override
    public String toString() {
        // The activity id is reachable only through toString.
        return activityId;
    }
}
