package com.dianping.mainboard;

public final class R {

    private R() {
    }
}
