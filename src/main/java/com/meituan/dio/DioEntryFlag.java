package com.meituan.dio;

public class DioEntryFlag {

    protected final boolean compressed;
    protected final boolean obfuscated;

    public DioEntryFlag(boolean compressed, boolean obfuscated) {
        this.compressed = compressed;
        this.obfuscated = obfuscated;
    }

    int toInt() {
        int mask = 0;
        if (compressed) {
            mask |= 0x1;
        }
        if (obfuscated) {
            mask |= 0x2;
        }
        return mask;
    }

    DioEntryFlag(int mask) {
        // Bits above bit 1 are ignored, so mask 7 decodes the same as mask 3.
        this.compressed = (mask & 0x1) != 0;
        this.obfuscated = (mask & 0x2) != 0;
    }

    public boolean getObfuscated() {
        return obfuscated;
    }

    public boolean getCompressed() {
        return compressed;
    }
}
