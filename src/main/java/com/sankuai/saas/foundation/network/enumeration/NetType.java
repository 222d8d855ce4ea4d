/*
 * Pairs each network type id with its detailed and coarse descriptions, so callers can translate
 * an id from NetTypeId into labels.
 */
package com.sankuai.saas.foundation.network.enumeration;

import androidx.annotation.NonNull;

/**
 * 与 {@link NetTypeId} / {@link NetTypeDesc} / {@link FuzzyNetTypeDesc} 描述一致
 */
public enum NetType {

    UNKNOWN(NetTypeId.NETWORK_UNKNOWN, NetTypeDesc.UNKNOWN, FuzzyNetTypeDesc.UNKNOWN),
    NONE(NetTypeId.NETWORK_NONE, NetTypeDesc.NONE, FuzzyNetTypeDesc.NONE),

    WIFI(NetTypeId.NETWORK_WIFI, NetTypeDesc.WIFI, FuzzyNetTypeDesc.WIFI),

    /**
     * All four cellular entries map to FuzzyNetTypeDesc.MOBILE.
     */
    WAP(NetTypeId.NETWORK_WAP, NetTypeDesc.WAP, FuzzyNetTypeDesc.MOBILE),
    GSM(NetTypeId.NETWORK_2G, NetTypeDesc.GSM, FuzzyNetTypeDesc.MOBILE),
    SCDMA(NetTypeId.NETWORK_3G, NetTypeDesc.SCDMA, FuzzyNetTypeDesc.MOBILE),
    LTE(NetTypeId.NETWORK_4G, NetTypeDesc.LTE, FuzzyNetTypeDesc.MOBILE);

    private final int id;
    private final String type;
    private final String fuzzyType;

    NetType(int id, String type, String fuzzyType) {
        this.id = id;
        this.type = type;
        this.fuzzyType = fuzzyType;
    }

    @NonNull
    public static NetType ofNetType(int id) {
        for (NetType type : NetType.values()) {
            if (type.id == id) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public String getFuzzyType() {
        return fuzzyType;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
