/*
 * Inside this package an unqualified Error means this class, not java.lang.Error.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class Error {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
