// Stand-in for the Landi POS device SDK's (eptapi) native 1D-code encoder, an engine. This host has no
// such native library, so every encoding fails (-1).
package com.landicorp.android.eptapi.utils;

public class IODCode {

    public int create1DCode(String path, int ecType, BytesBuffer buffer) {
        return -1;
    }

    public int create1DCodeWithExpectedWHBuff(BytesBuffer buffer, int ecType, int codeWidth, int expectedWidth,
            int expectedHeight, String path) {
        return -1;
    }

    public int create1DCodeWithExpectedWHFile(String filePath, int ecType, int codeWidth, int expectedWidth,
            int expectedHeight, String path) {
        return -1;
    }
}
