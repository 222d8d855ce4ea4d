/*
 * A plain holder for one page number, with a getter and setter and no other state.
 */
package com.sankuai.model.pager;

import com.sankuai.model.NoProguard;

@NoProguard
public class Paging {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
