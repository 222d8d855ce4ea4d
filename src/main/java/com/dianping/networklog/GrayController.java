package com.dianping.networklog;

/**
 * Decides gray-release switches for Logan. No longer consulted: {@link Logan#setGrayController}
 * ignores it.
 */
@Deprecated
public interface GrayController {
}
