package com.dianping.shield.framework;

/**
 * The layout mode that a cell manager lays its page container out in.
 */
public interface PageContainerLayoutModeInterface {
}
