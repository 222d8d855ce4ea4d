/*
 * Holds one shared string constant, the scene value "location".
 */
package com.sankuai.saas.foundation.location.model;

public class LocationConstant {
    public static final String REPORT_SCENE = "location";

}
