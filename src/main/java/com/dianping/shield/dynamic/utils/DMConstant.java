package com.dianping.shield.dynamic.utils;

/**
 * Constants of the dynamic modules.
 */
public class DMConstant {

    /**
     * The kinds of dynamic module view, each with its creator in DynamicViewDataMapping; no file of this app names one.
     */
    public enum DynamicModuleViewType {
    }
}
