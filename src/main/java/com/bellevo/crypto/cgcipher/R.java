package com.bellevo.crypto.cgcipher;

public final class R {
    private R() {}
}
