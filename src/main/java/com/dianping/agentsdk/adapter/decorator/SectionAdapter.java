package com.dianping.agentsdk.adapter.decorator;

/**
 * A list adapter whose items are grouped in sections: each position's section index, local to
 * the adapter.
 */
public interface SectionAdapter {

    int getSectionIndex(int position);
}
