/*
 * Request body for setting a page result: an integer code plus text data.
 */
package com.meituan.msi.api.result;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SetPageResultParam {
    static final int RESULT_CANCEL = 0;
    static final int RESULT_OK = -1;
    public int resultCode;
    public String resultData;
}
