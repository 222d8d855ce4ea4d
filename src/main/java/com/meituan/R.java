package com.meituan;

public final class R {
    private R() {}
}
