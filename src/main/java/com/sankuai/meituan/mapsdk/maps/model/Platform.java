/*
 * Three constants that name the platform kinds NATIVE, MRN and MMP.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public enum Platform {
    NATIVE,
    MRN,
    MMP
}
