/*
 * Builds one scanner service per supported PDA vendor, adds them to a proxy, and publishes that
 * proxy as the platform's PDAScanCodeService. registerInitTask hands the sunmiService field to a
 * startup task, so that task gets null unless registerBundleService has already run. onStart
 * registers the shared MsgReceiver singleton. onStop empties the proxy, deinitializes each vendor
 * instance and unregisters the receiver. unRegisterBundleService only withdraws the proxy from the
 * platform.
 */
package com.sankuai.saas.foundation.pdascancode;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.pdascancode.component.MsgReceiver;
import com.sankuai.saas.foundation.pdascancode.pda.edub.EDubScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.honeywell.HoneywellScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.idata.IDataScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.newland.NewlandScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.seuic.SeuicScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.sunmi.SunmiScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.urovo.UrovoScanCodeServiceImpl;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class PDAScanCodeActivator extends BundleActivator {

    /**
     * The only object published to the platform; it holds references to all seven vendor services.
     */
    private PDAScanCodeServiceProxyImpl proxyService;
    /**
     * Each vendor instance is kept in its own field so onStop can deinit it; the fields are null
     * before registration and after stop.
     */
    private SeuicScanCodeServiceImpl seuicService;
    private IDataScanCodeServiceImpl idataService;
    private SunmiScanCodeServiceImpl sunmiService;
    private UrovoScanCodeServiceImpl urovoService;
    private HoneywellScanCodeServiceImpl honeywellService;
    private NewlandScanCodeServiceImpl newlandService;
    private EDubScanCodeServiceImpl eDubService;

    @Override
    protected void onStop() {
        // Clearing the proxy first also drops its cached supported service, so it no longer points
        // at a vendor that is about to be deinitialized.
        if (this.proxyService != null) {
            this.proxyService.clearPDAScanCodeService();
            this.proxyService = null;
        }

        // The null checks let onStop run when registration never happened; nulling each field
        // keeps a second onStop from calling deinit twice.
        if (this.seuicService != null) {
            this.seuicService.deinit();
            this.seuicService = null;
        }

        if (this.idataService != null) {
            this.idataService.deinit();
            this.idataService = null;
        }

        if (this.sunmiService != null) {
            this.sunmiService.deinit();
            this.sunmiService = null;
        }

        if (this.urovoService != null) {
            this.urovoService.deinit();
            this.urovoService = null;
        }

        if (this.honeywellService != null) {
            this.honeywellService.deinit();
            this.honeywellService = null;
        }

        if (this.newlandService != null) {
            this.newlandService.deinit();
            this.newlandService = null;
        }

        if (this.eDubService != null) {
            this.eDubService.deinit();
            this.eDubService = null;
        }

        // Balances the register call made in onStart.
        MsgReceiver.getInstance().unregister();

    }

    @Override
    protected void registerBundleService() {
        this.seuicService = new SeuicScanCodeServiceImpl();
        this.idataService = new IDataScanCodeServiceImpl();
        this.sunmiService = new SunmiScanCodeServiceImpl();
        this.urovoService = new UrovoScanCodeServiceImpl();
        this.honeywellService = new HoneywellScanCodeServiceImpl();
        this.newlandService = new NewlandScanCodeServiceImpl();
        this.eDubService = new EDubScanCodeServiceImpl();
        this.proxyService = new PDAScanCodeServiceProxyImpl();

        // Insertion order is detection priority: the proxy picks the first service whose isPDA is
        // true. So Seuic is tried first, Newland before Urovo and Honeywell, and eDub last.
        this.proxyService.addPDAScanCodeService(this.seuicService);
        this.proxyService.addPDAScanCodeService(this.idataService);
        this.proxyService.addPDAScanCodeService(this.sunmiService);
        this.proxyService.addPDAScanCodeService(this.newlandService);
        this.proxyService.addPDAScanCodeService(this.urovoService);
        this.proxyService.addPDAScanCodeService(this.honeywellService);
        this.proxyService.addPDAScanCodeService(this.eDubService);
        // Code that looks up PDAScanCodeService receives the proxy rather than any vendor
        // instance.
        BundlePlatform.registerService(PDAScanCodeService.class, this.proxyService);
    }

    @Override
    protected void onStart() {
        MsgReceiver.getInstance().register();
    }

    @Override
    protected void registerInitTask(Aurora pAurora) {
        // Only the Sunmi service gets a pre-initialization task, and the field is read here, at
        // task creation.
        pAurora.addTask(new PDAScanInitTask("PDA_SCAN_INIT_TASK", sunmiService), -1);
    }

    @Override
    protected void unRegisterBundleService() {
        // This only removes the platform registration; the vendor instances are deinitialized in
        // onStop.
        BundlePlatform.removeService(PDAScanCodeService.class);
    }
}
