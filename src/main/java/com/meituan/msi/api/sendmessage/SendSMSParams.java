package com.meituan.msi.api.sendmessage;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of sendSMS: the recipient and the message text.
 */
@MsiSupport
public class SendSMSParams {
    public String phoneNumber;
    public String content;
}
