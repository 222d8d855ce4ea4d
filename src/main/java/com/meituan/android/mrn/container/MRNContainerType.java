/*
 * Enumerates the five MRN container kinds. Each has an integer code that selects its tracking name
 * and decides whether it counts as a standard container.
 */
package com.meituan.android.mrn.container;

/**
 * MRN 容器类型，共有五种
 * 1. CONTAINER_TYPE_BASE_ACTIVITY = 0
 * 2. CONTAINER_TYPE_BASE_FRAGMENT = 1
 * 3. CONTAINER_TYPE_NESTED_FRAGMENT = 2
 * 4. CONTAINER_TYPE_STANDARD_ACTIVITY = 3
 * 5. CONTAINER_TYPE_STANDARD_FRAGMENT = 4
 */
public enum MRNContainerType {
    CONTAINER_TYPE_BASE_ACTIVITY(0),
    CONTAINER_TYPE_BASE_FRAGMENT(1),
    CONTAINER_TYPE_NESTED_FRAGMENT(2),
    CONTAINER_TYPE_STANDARD_ACTIVITY(3),
    CONTAINER_TYPE_STANDARD_FRAGMENT(4);

    private int code;

    MRNContainerType(int code) {
        this.code = code;
    }

    /**
     * 根据类型获取容器名称
     *
     * @return 返回相应类型的容器名称
     */
    public String getTypeName() {
        String gc_id;
        // The switch goes by code rather than by constant, so a new constant needs a matching case
        // here, or it reports "unknown".
        switch (code) {
            case 0:
                gc_id = "c_container";
                break;
            case 1:
                gc_id = "c_cell";
                break;
            case 2:
                gc_id = "c_nested";
                break;
            case 3:
                gc_id = "c_standard_container";
                break;
            case 4:
                gc_id = "c_standard_cell";
                break;
            default:
                gc_id = "unknown";
                break;
        }
        return gc_id;
    }

    /**
     * 判断是否为标准容器，即 CONTAINER_TYPE_STANDARD_ACTIVITY 或 CONTAINER_TYPE_STANDARD_FRAGMENT
     *
     * @return 返回是否为标准容器
     */
    public boolean isStandard() {
        // Codes 3 and 4 are the two standard constants. A new standard type must be added here as
        // well.
        return code == 3 || code == 4;
    }
}
