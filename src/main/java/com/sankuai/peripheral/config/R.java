package com.sankuai.peripheral.config;

public final class R {
    private R() {
    }
}
