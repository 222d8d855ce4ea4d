package com.meituan.sankuai.navisdk.init;

/**
 * Service registered in the navigator's call manager under its own class, so that the navigator
 * can hand it out through getContextManager().
 */
public class ContextManager {
}
