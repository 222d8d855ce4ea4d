package com.dianping.shield.dynamic.protocols;

import com.dianping.picassomodule.widget.tab.TabSelectReason;

/**
 * A dynamic chassis made of tabs: one is selected by index, with the reason it is.
 */
public interface DynamicTabChassisInterface {

    void selectTab(int index, TabSelectReason reason);
}
