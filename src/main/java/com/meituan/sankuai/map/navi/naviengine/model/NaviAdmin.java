/*
 * Holds an integer code, an integer type and a name for one administrative area; NaviDistrict
 * keeps three of these side by side.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviAdmin {
    int adminCode;
    int type;
    String name;

    /**
     * Leaves name null and both ints at 0.
     */
    public NaviAdmin(){

    }

    public NaviAdmin(int adminCode, int type, String name){
        this.adminCode = adminCode;
        this.type = type;
        this.name = name;
    }

    public int getAdminCode() {
        return adminCode;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setAdminCode(int adminCode) {
        this.adminCode = adminCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
