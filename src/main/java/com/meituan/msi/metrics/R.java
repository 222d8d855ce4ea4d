package com.meituan.msi.metrics;

public final class R {

    private R() {}
}
