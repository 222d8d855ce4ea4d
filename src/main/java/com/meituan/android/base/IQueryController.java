package com.meituan.android.base;

import com.sankuai.meituan.model.datarequest.Query;

/**
 * The shared search query that the deal pages read and set.
 */
public interface IQueryController {

    Query getQuery();

    void setQuery(Query query);
}
