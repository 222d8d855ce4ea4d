/*
 * Registers the UI module's service interfaces with factories through AbstractServiceRegistry.
 * Each registration pairs an interface with a CommonServiceFetcher whose createService builds the
 * implementation. Draft and group-at services also require IMUIManager to be initialised on top of
 * the base availability check. Group and emotion services rely on the base check alone.
 */
package com.sankuai.xm.ui.service.internal;

import com.sankuai.xm.base.service.AbstractServiceRegistry;
import com.sankuai.xm.group.GroupService;
import com.sankuai.xm.group.GroupServiceImpl;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.ui.service.DraftService;
import com.sankuai.xm.ui.service.EmotionService;
import com.sankuai.xm.ui.service.GroupAtService;
import com.sankuai.xm.ui.service.internal.impl.DraftServiceImpl;
import com.sankuai.xm.ui.service.internal.impl.EmotionServiceImpl;
import com.sankuai.xm.ui.service.internal.impl.GroupAtServiceImpl;

public final class UIServiceRegistry extends AbstractServiceRegistry {
    @Override
    protected void registerServices() {
        // The base check runs first through super, and the service stays unavailable until
        // IMUIManager reports it is initialised.
        register(DraftService.class, new CommonServiceFetcher<DraftServiceImpl>() {

            @Override
            public boolean isAvailable() {
                return super.isAvailable() && IMUIManager.getInstance().isInitialized();
            }

            @Override
            public DraftServiceImpl createService() {
                return new DraftServiceImpl();
            }
        });
        // The group service from the group module is registered here, with only the default
        // availability.
        register(GroupService.class, new CommonServiceFetcher<GroupServiceImpl>() {
            @Override
            public GroupServiceImpl createService() {
                return new GroupServiceImpl();
            }
        });
        // Gated on IMUIManager initialisation in the same way as the draft service.
        register(GroupAtService.class, new CommonServiceFetcher<GroupAtServiceImpl>() {
            @Override
            public boolean isAvailable() {
                return super.isAvailable() && IMUIManager.getInstance().isInitialized();
            }

            @Override
            public GroupAtServiceImpl createService() {
                return new GroupAtServiceImpl();
            }
        });
        // Uses the default availability, so it does not wait for IMUIManager.
        register(EmotionService.class, new CommonServiceFetcher<EmotionServiceImpl>() {
            @Override
            public EmotionServiceImpl createService() {
                return new EmotionServiceImpl();
            }
        });
    }

}
