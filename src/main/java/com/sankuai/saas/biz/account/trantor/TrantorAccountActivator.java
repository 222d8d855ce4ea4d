/*
 * Wires the account bundle into the platform. It registers both account service implementations
 * with BundlePlatform and removes them again on unregistration. It ties the MsgReceiver
 * singleton's register and unregister to onStart and onStop. It adds the EPassport init task to
 * Aurora under the task name declared in EPassportAccountService.
 */
package com.sankuai.saas.biz.account.trantor;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.biz.account.trantor.component.MsgReceiver;
import com.sankuai.saas.biz.account.trantor.inittask.EPassportInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class TrantorAccountActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        // A new instance of each implementation is created at every registration.
        BundlePlatform.registerService(TrantorAccountService.class, new TrantorAccountServiceImpl());
        BundlePlatform.registerService(EPassportAccountService.class, new EPassportAccountServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(TrantorAccountService.class);
        BundlePlatform.removeService(EPassportAccountService.class);
    }

    @Override
    protected void onStart() {
        MsgReceiver.getInstance().register();
    }

    @Override
    protected void onStop() {
        MsgReceiver.getInstance().unregister();
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new EPassportInitTask(EPassportAccountService.epassportInitTaskName), -1);
    }
}
