package com.meituan.msc.common.lib;

public final class R {
    private R() {
    }
}
