/*
 * Lets the host rewrite the intent for a scheme, which may throw ApiException, and decide whether
 * to intercept that scheme.
 */
package com.meituan.msi.context;

import android.content.Intent;

import com.meituan.msi.bean.ApiException;

public interface ISchemaContext {

    Intent resolveSchema(String scheme, Intent intent, String appId) throws ApiException;

    boolean shouldIntercept(String scheme, String appId);
}
