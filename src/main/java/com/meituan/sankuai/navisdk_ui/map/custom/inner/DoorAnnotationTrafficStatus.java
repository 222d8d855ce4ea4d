/*
 * Traffic status codes for a door annotation. The codes from getValue do not follow declaration
 * order, so use getValue rather than ordinal when mapping codes.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

public enum DoorAnnotationTrafficStatus
{

    UNKNOWN(-1),      //<也可能不存在
    UNLIMITED(2),     //<无限制
    ONLY_WALK(1),      //<仅步行
    CLOSE(3);         //<禁止所有车通行

    private int value;

    DoorAnnotationTrafficStatus(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
