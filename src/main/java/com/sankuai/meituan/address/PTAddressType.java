package com.sankuai.meituan.address;

/**
 * The level of an address (PTAddressInfo.addressType): a detailed address (the field's default,
 * 0), a whole city or a city area. A type number outside these is not one the app knows, and
 * counts as no address.
 */
public final class PTAddressType {
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_AREA = 2;

    private PTAddressType() {
    }

    public static boolean isCityLevelType(int type) {
        return type == TYPE_CITY;
    }

    public static boolean isAreaLevelType(int type) {
        return type == TYPE_AREA;
    }

    public static boolean isExcludedType(int type) {
        return type != TYPE_DETAIL && type != TYPE_CITY && type != TYPE_AREA;
    }
}
