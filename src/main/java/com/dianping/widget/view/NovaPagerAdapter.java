package com.dianping.widget.view;

import android.support.v4.view.PagerAdapter;

import com.dianping.judas.expose.ExposeViewInfo;

/**
 * A pager adapter whose pages NovaViewPager reports as exposed, under the block id the pager gives it.
 */
public abstract class NovaPagerAdapter extends PagerAdapter {

    protected String exposeBlockId;

    public void setExposeBlockId(String exposeBlockId) {
        this.exposeBlockId = exposeBlockId;
    }

    /**
     * The page to report as exposed now, or null when there is none.
     */
    public abstract ExposeViewInfo getExposeViewInfo();
}
