package com.meituan.msi.bean;

/**
 * What a page lifecycle step carries to the API callbacks.
 */
public class LifecycleData {
}
