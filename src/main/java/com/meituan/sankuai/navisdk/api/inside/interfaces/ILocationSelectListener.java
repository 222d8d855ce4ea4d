/*
 * Receives a chosen location as an address string plus latitude and longitude.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

public interface ILocationSelectListener {

    void onLocationSelectResult(String address, double lat, double lng);
}
