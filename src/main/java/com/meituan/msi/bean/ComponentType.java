package com.meituan.msi.bean;

/**
 * The kind of a component that MsiComponentInfo describes.
 */
public enum ComponentType {
}
