package com.sankuai.meituan.mtlive.core;

/**
 * Engine and provider ids. A provider id read from the A/B test is used as an engine type, so
 * the two sets share values (MT 1, TX 2, KS 3, as ABTestPlatformManager's PROVIDER_TYPE_*).
 */
public class LiveConstants {
    public static final int PROVIDER_MT = 1;
    public static final int PROVIDER_TX = 2;
    public static final int PROVIDER_KS = 3;

    public static final int TYPE_TX = PROVIDER_TX;
    public static final int TYPE_KS = PROVIDER_KS;
}
