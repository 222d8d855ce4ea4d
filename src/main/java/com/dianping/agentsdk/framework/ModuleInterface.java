package com.dianping.agentsdk.framework;

/**
 * An adapter that groups its items into sections and modules: for each item position, its section
 * and module, whether it is the header that its module shares, and whether it stays on top.
 */
public interface ModuleInterface {

    int getSectionIndex(int position);

    int getModuleIndex(int position);

    boolean isSharedHeader(int position);

    boolean isStickyItem(int position);
}
