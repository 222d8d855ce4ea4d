package com.sankuai.meituan.address;

/**
 * Where an address came from.
 */
public enum PTAddressSource {
    SOURCE_TYPE_USER_CHOOSE
}
