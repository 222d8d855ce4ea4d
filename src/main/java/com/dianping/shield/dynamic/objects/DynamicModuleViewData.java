package com.dianping.shield.dynamic.objects;

/**
 * The view data a dynamic module's view data creator builds.
 */
public class DynamicModuleViewData {
}
