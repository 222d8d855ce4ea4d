package com.dianping.shield.node.adapter.animator;

/**
 * The animation a section of a dynamic Shield page is inserted or deleted with, as its section
 * models carry it. No file of the app names one (the node adapter's animators that play them are
 * absent), so none is listed: a model's animation reads as none.
 */
public enum AnimationType {
}
