/*
 * Checks the page's user-info update. A user is signed in, and the page's new details are put in
 * shared storage under the key the handler reads. The handler found by its name in the
 * ServiceLoader table is then attached and run. Afterwards the held user carries the stored mobile
 * and username, and the page gets exactly one answer.
 */
package com.meituan.passport.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.StorageUtil;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The web page's meituan.updateUserInfo call, found in the ServiceLoader table as the web
 * container finds it: the signed-in user takes the details the page set in shared storage, and
 * the page hears back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class UpdateUserInfoTest {

    @Test
    public void signedInUserTakesThePagesDetails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User user = new User();
        user.id = 5;
        user.token = "token-5";
        user.mobile = "13800000000";
        // The signed-in mobile differs from the stored one, so the final check shows that the
        // stored value replaced it.
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        StorageUtil.putSharedValue(activity, "Channel.Account.SetUserInfo",
                "{\"id\":5,\"token\":\"token-5\",\"mobile\":\"13900000000\",\"username\":\"store01\"}", 0);

        // get(0) takes the first service registered under this name.
        BaseJsHandler handler = ServiceLoader.loadServices(BaseJsHandler.class, "meituan.updateUserInfo").get(0);
        List<String> answers = new ArrayList<>();
        handler.attach(new JsHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public String getUrl() {
                return "https://example.com/account";
            }
        }, new BaseJsHandler.JsBean(), (callbackId, result) -> answers.add(String.valueOf(result)));
        handler.exec();

        // This is checked right after exec with no waiting, so the answer arrives before exec
        // returns.
        assertEquals(1, answers.size());
        User held = UserCenter.getInstance(activity).getUser();
        assertEquals("13900000000", held.mobile);
        assertEquals("store01", held.username);
    }
}
