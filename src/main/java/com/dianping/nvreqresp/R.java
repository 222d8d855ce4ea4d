package com.dianping.nvreqresp;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131820600;
    }
}
