/*
 * Registers a WXLoginReceiver with a logging callback on the app's local broadcast manager for the
 * weixinlogin action. It then sends four answers through WXEntryUtil and drains the main looper.
 * The expected list fixes both what arrives and in what order: a success with a code, a cancel, a
 * success with a null code, and an empty code sent directly must yield only two calls.
 */
package com.meituan.epassport.thirdparty;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meituan.epassport.thirdparty.wxapi.IWXRegisterReceiver;
import com.meituan.epassport.thirdparty.wxapi.WXEntryUtil;
import com.meituan.epassport.thirdparty.wxapi.WXLoginReceiver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat's sign-in answer travels from the entry helper to the presenters' receiver: a code is
 * handed on, a success without code is told as such, a cancelled sign-in sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXLoginReceiverTest {

    private Application app;
    /**
     * Filled by the callback in delivery order and compared whole, so an extra, missing or
     * reordered call fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WXLoginReceiver receiver = new WXLoginReceiver();
        receiver.setCallback(new IWXRegisterReceiver() {
            @Override
            public void onNoCodeReceived() {
                calls.add("no code");
            }

            @Override
            public void onCodeReceived(String code) {
                calls.add("code " + code);
            }

            @Override
            public void onLoginCancelled() {
                calls.add("cancelled");
            }
        });
        // The receiver listens only on the local broadcast manager, so the helper's sends must go
        // there under the weixinlogin action to be seen.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("weixinlogin"));
    }

    /**
     * Builds a SendAuth response with only errCode and code set.
     */
    private static SendAuth.Resp response(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void responsesReachTheReceiver() {
        WXEntryUtil.sendLoginResponse(app, response(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        WXEntryUtil.sendLoginResponse(app, response(BaseResp.ErrCode.ERR_USER_CANCEL, "ignored"));
        WXEntryUtil.sendLoginResponse(app, response(BaseResp.ErrCode.ERR_OK, null));
        // Four sends against two expected calls mean the receiver must stay silent for two of
        // these answers.
        WXEntryUtil.sendLoginCode(app, "");
        // LocalBroadcastManager.sendBroadcast queues deliveries on the main looper, so the
        // callback sees nothing until this idle.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("code wx-code-1");
        expected.add("no code");
        assertEquals(expected, calls);
    }
}
