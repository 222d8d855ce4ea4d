/*
 * Default schema context: it never intercepts a scheme, and resolveSchema returns the given intent
 * unchanged.
 */
package com.meituan.msi.defaultcontext;

import android.content.Intent;

import com.meituan.msi.bean.ApiException;
import com.meituan.msi.context.ISchemaContext;

public class InnerSchemaContext implements ISchemaContext {

    @Override
    public Intent resolveSchema(String scheme, Intent intent, String appId) throws ApiException {
        return intent;
    }

    @Override
    public boolean shouldIntercept(String scheme, String appId) {
        return false;
    }
}
