package com.sankuai.model;

/**
 * The logged-in account's token and user id, as AccountProviderSingleton answers them.
 */
public interface AccountProvider {

    String getToken();

    long getUserId();
}
