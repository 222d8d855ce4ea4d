/*
 * Produces a non-null IPermissionGuard through its single create method.
 */
package com.meituan.android.privacy.interfaces;

import androidx.annotation.NonNull;

public interface IPermissionGuardFactory {

    /***
     * 生成PG验证对象
     * @return 返回PG验证对象
     */
    @NonNull
    IPermissionGuard create();
}
