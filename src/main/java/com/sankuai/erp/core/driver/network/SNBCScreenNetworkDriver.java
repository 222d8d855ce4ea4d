/*
 * A variant of SNBCNetworkDriver whose getAssistant registers a ScreenAssistantPlugin. Address
 * tracking, the channel and the transmitter are all inherited, and only the logger is its own.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.assistant.Assistant;
import com.sankuai.erp.core.assistant.screen.ScreenAssistantPlugin;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class SNBCScreenNetworkDriver extends SNBCNetworkDriver {

    private static final Logger logger = LoggerFactory.getLogger(SNBCScreenNetworkDriver.class.getSimpleName());

    @Override
    protected Assistant getAssistant() {
        // A new Assistant with the screen plugin is built on every call.
        Assistant assistant = new Assistant();
        assistant.register(new ScreenAssistantPlugin());
        return assistant;
    }

    public SNBCScreenNetworkDriver(String puid, DriverParams params, DriverParameter parameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, parameter, driverType, instructionSet);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
