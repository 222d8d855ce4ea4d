package com.sankuai.peripheral.context;

public final class R {
    private R() {
    }
}
