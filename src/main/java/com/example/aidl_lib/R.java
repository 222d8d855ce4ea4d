package com.example.aidl_lib;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f110038;
        private string() {}
    }
    private R() {}
}
