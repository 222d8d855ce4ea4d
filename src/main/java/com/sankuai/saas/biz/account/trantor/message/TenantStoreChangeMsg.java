/*
 * Empty message type with no fields, so only its class identifies it.
 */
package com.sankuai.saas.biz.account.trantor.message;

public class TenantStoreChangeMsg
{
    public TenantStoreChangeMsg() {
    }
}
