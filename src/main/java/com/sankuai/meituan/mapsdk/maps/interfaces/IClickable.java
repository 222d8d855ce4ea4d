/*
 * Sets and reports whether an object responds to clicks.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface IClickable {

    void setClickable(boolean clickable);

    boolean isClickable();

}
