package com.dianping.shield.dynamic.objects;

/**
 * The data of one view item of a dynamic module, as its loaders and input listeners hand it on.
 */
public class DynamicModuleViewItemData {
}
