package com.dianping.picassocontroller.vc;

/**
 * The JS bundle a Picasso view controller runs: its id ("project/name") and versions.
 */
public class PicassoJSBundle {
    public String picassoId;
    public String jsVersion;
    public String divaVersion;
}
