/*
 * Decoder name strings: the image decoder tags its results with mlkit, and HornUtils falls back to
 * mlkit when no decoder list is configured.
 */
package com.sankuai.saas.foundation.ebar.util;

public class EBarConstants
{

    public static final String DECODER_NAME_M_BAR = "mbar";

    public static final String DECODER_NAME_ML_KIT = "mlkit";

}
