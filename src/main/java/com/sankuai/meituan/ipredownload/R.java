package com.sankuai.meituan.ipredownload;

public final class R {
    private R() {}
}
