package com.meituan.msi;

/**
 * The common "_mt" block a page sends with a request: the privacy scene token the call runs under.
 */
public class BaseMtParam {
    public String sceneToken;
}
