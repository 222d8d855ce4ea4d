package com.dianping.shield.feature;

/**
 * A list layout that may or may not scroll a focused child into sight.
 */
public interface IFocusChildScrollWhenBack {

    void setFocusChildScrollEnabled(boolean enable);
}
