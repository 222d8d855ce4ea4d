package com.meituan.met.mercury.load.core;

import java.util.List;

/**
 * Told once with all the resources a query found, or once with the failure.
 */
public interface MultiLoadCallback {
    void onSuccess(List<DDResource> resources);

    void onFail(Exception e);
}
