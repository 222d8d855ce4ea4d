/*
 * Keeps one QueryController but returns it as an IQueryController, so callers see only the
 * interface while the no-argument constructor stays here.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.IQueryController;
import com.sankuai.meituan.deal.QueryController;

public class QueryControllerSingleton {
    private static final LazySingletonProvider<QueryController> queryControllerProvider = new LazySingletonProvider<QueryController>() {
        @Override
        protected QueryController createInstance() {
            return new QueryController();
        }
    };

    public static IQueryController getQueryController() {
        return queryControllerProvider.get();
    }
}
