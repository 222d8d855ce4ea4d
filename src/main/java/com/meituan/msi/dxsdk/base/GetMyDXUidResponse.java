/*
 * Response of getMyDXUid, returning the current user's uid as a string.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMyDXUidResponse {
    public String uid;
}
