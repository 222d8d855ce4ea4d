// Stand-in for the security SDK's request-signing versions.
package com.meituan.android.common.candy;

public enum CandyVersion {
    Ver1_0,
    Ver1_1
}
