package com.meituan.android.turbo.library;

public final class R {

    private R() {
    }
}
