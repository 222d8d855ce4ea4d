package com.meituan.android.mrn.module;

import com.meituan.android.mrn.engine.MRNBundle;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * How a request's common parameters are worked out: the bundle it comes from, its common-param
 * script run (the latch released when the script is done) and errors reported.
 */
public interface NetWorkProxyInterface {

    void reportError(String errorMsg);

    MRNBundle getBundle(String bundleName);

    void invokeScript(String name, JSONObject params, CountDownLatch latch);
}
