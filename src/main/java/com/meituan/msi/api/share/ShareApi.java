/*
 * Registers as an MSI API and exposes only RESULT_SUCCESS, the string "0".
 */
package com.meituan.msi.api.share;

import com.meituan.msi.api.IMsiApi;

public class ShareApi implements IMsiApi {
    public static final String RESULT_SUCCESS = "0";
}
