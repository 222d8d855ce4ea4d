/*
 * Request naming the permissions to query, plus the common _mt parameters.
 */
package com.meituan.msi.api.authorize;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class MultiplePermissionsParam {

    String[] permissions;

    BaseMtParam _mt;
}
