// Stand-in for the native stack sampler (sliver): there is no native sampler on this host, so a sample request records nothing.
package com.meituan.android.common.metricx.sliver;

final class SliverNative {

    private SliverNative() {
    }

    static void sample(int depth) {
    }

    static void sampleFromOther(Thread thread) {
    }
}
