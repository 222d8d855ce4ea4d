/*
 * Holds a single Query for IQueryController callers; setQuery replaces it and getQuery returns it,
 * which is null until first set.
 */
package com.sankuai.meituan.deal;

import com.meituan.android.base.IQueryController;
import com.sankuai.meituan.model.datarequest.Query;

public class QueryController implements IQueryController {

    private Query query;

    @Override
    public Query getQuery() {
        return query;
    }

    @Override
    public void setQuery(Query query) {
        this.query = query;
    }
}
