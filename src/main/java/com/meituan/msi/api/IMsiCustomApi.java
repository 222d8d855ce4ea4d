package com.meituan.msi.api;

/**
 * An API whose methods take a {@link com.meituan.msi.bean.MsiCustomContext} instead of the plain
 * context; ApiCall wraps the context for it.
 */
public interface IMsiCustomApi extends IMsiApi {
}
