package com.sankuai.meituan.ffmpegcore;

public final class R {
    private R() {}
}
