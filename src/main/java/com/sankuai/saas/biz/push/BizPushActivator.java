/*
 * Bundle start hook that installs this module's icon config, token-reporting hook handler and
 * incoming-message handler into shared static slots. Report uploading starts only in the main
 * process. onStop stops it.
 */
package com.sankuai.saas.biz.push;

import com.sankuai.saas.biz.push.handle.PushMsgHandler;
import com.sankuai.saas.biz.push.report.ReportManager;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

public class BizPushActivator extends BundleActivator {
    @Override
    protected void onStart() {
        PushConstants.NOTIFICATION_BEAN.config = new PushConfig();
        Constants.hookHandler = new TrantorPushHookHandler();
        Constants.PUSH_MSG_HANDLER = new PushMsgHandler();
        if (CommonUtils.isMainProcess()) {
            ReportManager.getInstance().startReporting();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReportManager.getInstance().stopReporting();
    }
}
