/*
 * Singleton subclass of BaseCommonAppMsgReceiver that handles StartAppMsg on top of the inherited
 * handlers. The instance is created lazily through the holder class and still has to be registered
 * with EventBus through the inherited register before any message reaches it.
 */
package com.sankuai.saas.foundation.boot.app;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.boot.safemode.DefendHorn;
import com.sankuai.saas.foundation.common.message.AbnormalRecoveryMsg;
import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.im.IMService;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommonAppMsgReceiver extends BaseCommonAppMsgReceiver {
    private CommonAppMsgReceiver() {}

    public static CommonAppMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 应用启动
     *
     * @param msg 消息
     */
    @Subscribe
    public void onReceiveStartAppMsg(StartAppMsg msg) {
        // For a logged-in user the start also posts AbnormalRecoveryMsg, subscribes shark commands
        // and logs in to IMService.
        reportPushToken(false);
        if (BundlePlatform.getService(AccountService.class).isLogin()) {
            // 用户登录，抛出异常恢复
            EventBus.getDefault().post(new AbnormalRecoveryMsg());
            subscribeSharkPush();
            BundlePlatform.getService(IMService.class).login();
        }

        // DefendHorn.configSafeModeBeforeLaunch runs whether or not a user is logged in.
        DefendHorn.configSafeModeBeforeLaunch();
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialisation runs only once even under concurrent calls.
     */
    private static class InnerHolder {
        private static final CommonAppMsgReceiver INSTANCE = new CommonAppMsgReceiver();
    }
}
