/*
 * Marker kinds, each with a numeric code and a label. RECOMMEND and NON_RECOMMEND share the label
 * "Door", so only the code tells them apart.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

public enum MarkerType
{
    START(0, "StartPoint"),
    END(1, "EndPoint"),
    RECOMMEND(2, "Door"),
    NON_RECOMMEND(3, "Door"),
    BUILDING_NUMBER(4, "Building"),
    ;

    private String label;
    private int code;

    MarkerType(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public int getCode()
    {
        return code;
    }
}
