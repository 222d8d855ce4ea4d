package com.dianping.clogan;

public final class R {
    private R() {
    }
}
