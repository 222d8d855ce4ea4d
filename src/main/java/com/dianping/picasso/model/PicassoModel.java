package com.dianping.picasso.model;

/**
 * The model of a Picasso view, decoded from the JS engine's values. The command models log their decode
 * failures under this class.
 */
public class PicassoModel {
}
