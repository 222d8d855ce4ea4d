package com.sankuai.meituan.common.util;

/**
 * Logs the user out; LogoutUtil calls the one that LogoutSingleton is given.
 */
public interface ILogout {

    void logout();
}
