package com.dianping.picassocontroller.debug;

/**
 * The Picasso debugger's address: the bind-debugger screen sets the machine the JS engine loads
 * its debug bundles from.
 */
public class PicassoDebugHelper {
    public static String debugIp;
}
