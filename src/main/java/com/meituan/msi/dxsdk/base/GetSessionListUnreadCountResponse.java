/*
 * Response of getSessionListUnreadCount, carrying a single integer unread total.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetSessionListUnreadCountResponse {
    public int unreadCount;
}
