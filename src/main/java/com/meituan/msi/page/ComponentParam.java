package com.meituan.msi.page;

/**
 * The page's parameters of a component being moved for the soft keyboard
 * (see IKeyBoard#adjustComponentPosition).
 */
public class ComponentParam {
}
