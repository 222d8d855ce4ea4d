/*
 * Adds paging controls to a Request: an offset that can be read back, plus a settable limit and
 * page, alongside three key-name constants.
 */
package com.sankuai.model.pager;

import com.sankuai.model.Request;

public interface PageRequest<T> extends Request<T> {

    String LIMIT_KEY = "limit";

    String OFFSET_KEY = "offset";

    String PAGING_KEY = "paging";

    int getOffset();

    void setOffset(int offset);

    void setLimit(int limit);

    void setPage(int page);
}
