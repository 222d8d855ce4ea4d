// Stand-in for the resource SDK's delta-patch methods.
package com.meituan.met.mercury.delta.shared;

public enum DeltaMethodEnum {
    BSDIFF("bsdiff");

    private final String code;

    DeltaMethodEnum(String code) {
        this.code = code;
    }

    /**
     * The method of that code, null for an unknown one.
     */
    public static DeltaMethodEnum fromCode(String code) {
        for (DeltaMethodEnum method : values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        return null;
    }
}
