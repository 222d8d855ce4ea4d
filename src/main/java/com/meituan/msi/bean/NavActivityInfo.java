/*
 * Holds intent flags, request code and target activity name for navigation.
 */
package com.meituan.msi.bean;

public class NavActivityInfo {
    public int flags;
    public int requestCode;
    public String targetActivity;
}
