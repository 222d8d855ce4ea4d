package com.dianping.picassocontroller.vc;

/**
 * A host of Picasso JS code, known to the JS side by its id.
 */
public class PCSHost {
    public String hostId;
}
