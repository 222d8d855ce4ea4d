package com.meituan.android.cipstorage;

import java.util.Arrays;
import java.util.List;

/**
 * CIPStorage config, made of the two flags isStorage and isUserRelated.
 */
public class CIPStorageConfig {

    /**
     * CIPStorage neither config:
     * isStorage: false， isUserRelated: false
     */
    public static final CIPStorageConfig NEITHER = new CIPStorageConfig(false, false);

    /**
     * CIPStorage both config:
     * isStorage: true， isUserRelated: true
     */
    public static final CIPStorageConfig BOTH = new CIPStorageConfig(true, true);
    /**
     * CIPStorage user config:
     * isStorage:false， isUserRelated: true
     */
    public static final CIPStorageConfig USER_ONLY = new CIPStorageConfig(false, true);

    /**
     * CIPStorage storage config:
     * isStorage: true， isUserRelated:false
     */
    public static final CIPStorageConfig STORAGE_ONLY = new CIPStorageConfig(true, false);

    /**
     * CIPStorage default config: storage = true, user = false
     */
    public static final CIPStorageConfig DEFAULT = STORAGE_ONLY;

    /**
     * config for importing old sharedPrefs: the default one.
     */
    public static final CIPStorageConfig IMPORT_CONFIG = DEFAULT;

    /**
     * config: is storage related or not.
     */
    public final boolean isStorage;

    /**
     * config: is user related or not.
     */
    public final boolean isUserRelated;

    /**
     * Private, so only the four constants are ever created; equals still compares by flags, not by
     * identity.
     */
    private CIPStorageConfig(final boolean isStorage, final boolean isUserRelated) {
        this.isStorage = isStorage;
        this.isUserRelated = isUserRelated;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CIPStorageConfig)) {
            return false;
        }
        final CIPStorageConfig that = (CIPStorageConfig) o;
        return isStorage == that.isStorage && isUserRelated == that.isUserRelated;
    }

    @Override
    public int hashCode() {
        // hash = (17*31 + s)*31 + u, where s and u are 0 or 1: NEITHER 16337, USER_ONLY 16338,
        // STORAGE_ONLY 16368, BOTH 16369. All four differ, and equal flags give equal hashes.
        int hash = 17;
        hash = hash * 31 + (isStorage ? 1 : 0);
        hash = hash * 31 + (isUserRelated ? 1 : 0);
        return hash;
    }

    /**
     * Each getter builds a new fixed-size list, so callers cannot add or remove elements. This one
     * holds the configs whose isStorage is false.
     */
    static List<CIPStorageConfig> getNonStorageConfigs() {
        return Arrays.asList(NEITHER, USER_ONLY);
    }

    static List<CIPStorageConfig> getAllConfigs() {
        // Lists all four flag combinations, each exactly once.
        return Arrays.asList(BOTH, USER_ONLY, STORAGE_ONLY, NEITHER);
    }

    static List<CIPStorageConfig> getNonUserConfigs() {
        return Arrays.asList(STORAGE_ONLY, NEITHER);
    }

    static List<CIPStorageConfig> getStorageConfigs() {
        return Arrays.asList(STORAGE_ONLY, BOTH);
    }

    static List<CIPStorageConfig> getUserConfigs() {
        return Arrays.asList(BOTH, USER_ONLY);
    }

    @Override
    public String toString() {
        return "isStorage=" + isStorage + ":" + "isUserRelated=" + isUserRelated;
    }
}
