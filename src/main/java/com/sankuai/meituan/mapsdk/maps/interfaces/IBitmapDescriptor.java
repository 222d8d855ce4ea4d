/*
 * Holds one untyped data object through a setter and a getter.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface IBitmapDescriptor {

    void setData(Object o);

    Object getData();

}
