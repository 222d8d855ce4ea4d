package com.dianping.shield.node.processor;

/**
 * One step that Shield runs over the items of its node tree: true when it handled what it was
 * given.
 */
public abstract class Processor {

    public abstract boolean process(Object... obj);
}
