/*
 * Opens the system SMS composer for a phone number with optional prefilled text and reports to the
 * caller through the MsiContext. The input is checked first. Then an ACTION_SENDTO intent on an
 * sms: URI is started for result. The call is reported as successful once the launch returns, not
 * when a message is actually sent.
 */
package com.meituan.msi.api.sendmessage;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;

public class SendSMSApi implements IMsiApi {
    private static final int RETRY_LIMIT = 3;
    private static final int REQUEST_CODE_SMS = 9000;
    private static final int ERROR_CODE_INVALID_PARAMS = 9999;

    @MsiApiMethod(name = "sendSMS", onUiThread = true, request = SendSMSParams.class)
    public void sendSMS(SendSMSParams params, final MsiContext msiContext) {
        // A null request or an empty phone number fails with 400 before any intent is built.
        if (params == null || TextUtils.isEmpty(params.phoneNumber)) {
            msiContext.onError(400, "invalid params phoneNumber is empty", new com.meituan.msi.api.Error(2, ERROR_CODE_INVALID_PARAMS));
            return;
        }

        // Null or empty content becomes "", so the sms_body extra is a string in every case.
        String smsContent = TextUtils.isEmpty(params.content) ? "" : params.content;
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + params.phoneNumber));
            sendIntent.putExtra("sms_body", smsContent);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            msiContext.startActivityForResult(sendIntent, REQUEST_CODE_SMS);
        } catch (Exception e) {
            // A launch exception is reported as 500 with its message appended, and the method
            // returns before onSuccess.
            msiContext.onError(500, "发送短信异常" + e.getMessage(), new com.meituan.msi.api.Error(2, RETRY_LIMIT));
            return;
        }

        msiContext.onSuccess("");
    }
}
