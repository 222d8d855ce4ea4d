/*
 * Registers the extension module's services: SessionPresentService is backed by a lazily created
 * SessionPresentServiceImpl.
 */
package com.sankuai.xm.imextra;

import com.sankuai.xm.base.service.AbstractServiceRegistry;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imextra.impl.sessionpresent.SessionPresentServiceImpl;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;

/**
 * 扩展组件的Service注册中心
 */
public class IMExtra extends AbstractServiceRegistry {

    /**
     * 注册所有服务
     */
    @Override
    protected void registerServices() {
        registerService(SessionPresentService.class, new AutoInitializeCommonServiceFetcher<SessionPresentServiceImpl>() {
            @Override
            public SessionPresentServiceImpl createService() {
                return new SessionPresentServiceImpl();
            }

            @Override
            public boolean isAvailable() {
                // The service is available only once the IM client reports ready, in addition to
                // whatever the base fetcher requires.
                return IMClient.getInstance().isReady() && super.isAvailable();
            }
        });
    }
}
