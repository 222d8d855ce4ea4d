package com.dianping.shield.dynamic.protocols;

/**
 * A chassis whose page pulls to refresh: told when the refresh of the given id is done.
 */
public interface DynamicRefreshInterface {

    void onRefreshComplete(int refreshId);
}
