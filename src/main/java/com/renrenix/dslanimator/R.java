package com.renrenix.dslanimator;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 0x7f110038;

        private string() {}
    }
}
