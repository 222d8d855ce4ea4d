/*
 * Response of getVcard, holding the card as an untyped object.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetVcardResponse {
    public Object vcard;
}
