package com.dianping.shield.dynamic.objects;

/**
 * A dynamic module view's margins in dp; a side left at Integer.MIN_VALUE is not set.
 */
public class DynamicModuleMargin {

    public float marginLeft = Integer.MIN_VALUE;
    public float marginTop = Integer.MIN_VALUE;
    public float marginRight = Integer.MIN_VALUE;
    public float marginBottom = Integer.MIN_VALUE;
}
