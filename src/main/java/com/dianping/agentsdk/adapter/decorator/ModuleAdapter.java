package com.dianping.agentsdk.adapter.decorator;

/**
 * A list adapter whose sections are grouped in modules: each position's module index, local to
 * the adapter, and whether its first item is a header shared with the module before it.
 */
public interface ModuleAdapter extends SectionAdapter {

    int getModuleIndex(int position);

    boolean isSharedHeader();
}
