/*
 * Registers the IM library's services with the base service registry: registerServices maps the
 * send-message, common DB proxy and message-addition keys to fetchers whose createService builds a
 * new implementation. Every fetcher here extends IMInitRequiredServiceFetcher, so the registry
 * treats a service as available only after IMClient reports it is initialized and the base
 * CommonServiceFetcher check also passes.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.base.service.AbstractServiceRegistry;
import com.sankuai.xm.base.service.IService;
import com.sankuai.xm.im.cache.CommonDBProxy;
import com.sankuai.xm.im.message.api.MsgAdditionService;
import com.sankuai.xm.im.message.api.MsgAdditionServiceImpl;
import com.sankuai.xm.im.message.api.SendMsgService;
import com.sankuai.xm.im.message.api.SendMsgServiceImpl;

public final class IMLibRegistry extends AbstractServiceRegistry {

    @Override
    protected void registerServices() {
        register(SendMsgService.class, new IMInitRequiredServiceFetcher<SendMsgServiceImpl>() {
            @Override
            public SendMsgServiceImpl createService() {
                return new SendMsgServiceImpl();
            }
        });
        register(CommonDBProxy.class, new IMInitRequiredServiceFetcher<CommonDBProxy>() {
            @Override
            public CommonDBProxy createService() {
                return new CommonDBProxy();
            }
        });
        register(MsgAdditionService.class, new IMInitRequiredServiceFetcher<MsgAdditionServiceImpl>() {
            @Override
            public MsgAdditionServiceImpl createService() {
                return new MsgAdditionServiceImpl();
            }
        });
    }

    /**
     * Fetcher whose services are only available after IMClient has been initialized.
     */
    private static abstract class IMInitRequiredServiceFetcher<T extends IService> extends CommonServiceFetcher<T> {
        @Override
        public boolean isAvailable() {
            // The init check comes first and short-circuits, so the base availability check runs
            // only once IMClient is initialized; before that every service in this registry
            // reports unavailable.
            return IMClient.getInstance().isInitialized() && super.isAvailable();
        }
    }
}
