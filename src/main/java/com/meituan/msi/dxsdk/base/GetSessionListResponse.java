/*
 * Response of getSessionList, carrying one page of untyped session objects.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetSessionListResponse {
    public List<Object> sessions;
}
