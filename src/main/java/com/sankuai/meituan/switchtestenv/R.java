package com.sankuai.meituan.switchtestenv;

public final class R {
    private R() {
    }
}
