package com.dianping.picasso.model;

/**
 * The model of a Picasso view, decoded from the JS engine's values. The command models log their decode
 * failures under this class.
 */
public class PicassoModel {
    /** The host whose JS controller made this view, and the view's id there. */
    public String hostId;
    public String viewId;
    /** The names of the actions the JS side handles for this view. */
    public String[] actions;
}
