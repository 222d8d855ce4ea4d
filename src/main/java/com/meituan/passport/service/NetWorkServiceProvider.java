/*
 * Lets a caller obtain an INetWorkService through getService.
 */
package com.meituan.passport.service;

public interface NetWorkServiceProvider {
    INetWorkService getService();
}
