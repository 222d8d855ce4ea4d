/*
 * Network V2 driver that is also an IpInfoListener. Address updates are applied to the channel
 * while holding the driver's lock, and getAddress rebuilds a puid from the channel's ip and port
 * under the same lock. The driver supplies MTNetworkChannelV2 for NSD-based hardware info and a
 * SwitchReliableMonitor. The screen assistant plugin is registered whenever the config enables it.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.assistant.Assistant;
import com.sankuai.erp.core.assistant.screen.ScreenAssistantPlugin;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.IpInfoListener;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class MTNetworkDriverV2 extends NetworkDriverV2 implements IpInfoListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("MTNetworkDriverV2");

    public MTNetworkDriverV2(String puid, DriverParams driverParams, DriverParameter parameter) {
        super(puid, driverParams, parameter);
    }

    @Override
    protected SyncChannelMonitorV2<NetworkChannelV2> createMonitor() {
        return new SwitchReliableMonitor(channel, this, parameter.getConnectionParameter());
    }

    @Override
    public void onAddressUpdate(String ip, int port) {
        // Uses the same lock as getAddress, so a reader never sees a new ip paired with an old
        // port.
        synchronized (this) {
            channel.onAddressChange2(ip, port);
        }
    }

    @Override
    protected Assistant createAssistant() {
        Assistant assistant = super.createAssistant();
        // When the plugin is off, whatever the parent built is returned unchanged, null included.
        // When it is on, a new Assistant is created if needed so the plugin can be registered.
        if (!configWrapper.isEnableScreenPlugin()) {
            return assistant;
        }
        if (assistant == null) {
            assistant = new Assistant();
        }
        assistant.register(new ScreenAssistantPlugin());
        return assistant;
    }

    @Override
    public String getAddress() {
        synchronized (this) {
            return PuidUtils.buildPuid(((NetworkChannelV2) channel).ip, ((NetworkChannelV2) channel).port);
        }
    }

    @Override
    public void setDriverConfig(@Nullable DriverConfig driverConfig) {
        super.setDriverConfig(driverConfig);
        // The assistant is rebuilt after each config change because createAssistant checks the
        // screen-plugin flag in configWrapper.
        this.assistant = createAssistant();
    }

    @Override
    protected NetworkChannelV2 createChannel() {
        // The channel is given the instruction set from smartCastEscInstructionSet, not the plain
        // getInstructionSet.
        return new MTNetworkChannelV2(puid, parameter.getConnectionParameter(),
                configWrapper, params.smartCastEscInstructionSet());
    }
}
