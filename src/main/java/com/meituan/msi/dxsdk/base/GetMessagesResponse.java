/*
 * Response of getMessages, carrying a list of untyped message objects.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetMessagesResponse {
    public List<Object> messages;
}
