/*
 * Holds the comma separator shared by the behavior-collection classes.
 */
package com.meituan.android.yoda.model.behavior;

/**
 * 全局静态配置
 */
public class Consts {

    public static final String SEPARATOR = ",";

}
