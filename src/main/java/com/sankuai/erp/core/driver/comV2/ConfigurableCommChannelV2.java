/*
 * Serial channel that forwards the work to either CommChannelV2 or OldCommChannelV2, chosen by the
 * "peripheral.serial.plan" value in ConfigCenter. Anything other than "new" selects the old
 * implementation. The factory builds the object first and then creates the delegate, which
 * registers this object for config changes. A later change to "new" or "old" releases the current
 * delegate, builds the other kind, reapplies the cached serial parameters and reconnects. The
 * overridden methods forward to the current delegate; the lifecycle ones hold this object's lock,
 * while the data-path ones do not.
 */
package com.sankuai.erp.core.driver.comV2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.peripheral.config.ConfigCenter;
import com.sankuai.peripheral.config.OnConfigChangeListener;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class ConfigurableCommChannelV2 extends CommChannelV2 implements OnConfigChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger("ConfigurableCommChannelV2");

    /**
     * Current implementation; replaced only inside onConfigChanged, while holding this object's
     * lock.
     */
    private CommChannelV2 delegate;
    /**
     * Set by release so that a later config change does not create and connect a new delegate.
     */
    private boolean released2 = false;
    /**
     * Last parameters given to updateSerialParams, which may be null; they are reapplied to each
     * new delegate, and the delegate ignores null.
     */
    private SerialDeviceParams cachedParams = null;

    private ConfigurableCommChannelV2(String puid, FlowControlParameter flowControlParameter, DriverConfigWrapper configWrapper,
                                      ConnectionParameter connectionParameter, InstructionSet instructionSet) {
        super(puid, flowControlParameter, configWrapper, connectionParameter, instructionSet);
    }

    private void createDelegate() {
        // Registers this object as the listener and uses the returned value; only the exact string
        // "new" selects CommChannelV2.
        String scheme = ConfigCenter.registerListener("peripheral.serial.plan", "old", this);
        if ("new".equals(scheme)) {
            delegate = new CommChannelV2(puid, flowControlParameter, driverConfig, connectionParameter,
                    instructionSet);
        } else {
            delegate = new OldCommChannelV2(puid, flowControlParameter, driverConfig, connectionParameter, instructionSet);
        }
    }

    public static ConfigurableCommChannelV2 createChannel(String puid, FlowControlParameter flowControlParameter,
                                                       DriverConfigWrapper configWrapper,
                                                       ConnectionParameter connectionParameter,
                                                       InstructionSet instructionSet) {
        // The constructor is private, so every instance comes from here and gets its delegate
        // before it is returned.
        ConfigurableCommChannelV2 channel = new ConfigurableCommChannelV2(puid, flowControlParameter, configWrapper,connectionParameter, instructionSet);
        channel.createDelegate();
        return channel;
    }

    @Override
    public synchronized void onConfigChanged(String key, String value) {
        if (released2) {
            return;
        }

        CommChannelV2 temp = null;

        if ("new".equals(value) && delegate instanceof OldCommChannelV2) {
            LOGGER.info("CommChannelV2切换为新方案");
            temp = new CommChannelV2(puid, flowControlParameter, driverConfig, connectionParameter, instructionSet);
        } else if ("old".equals(value) && !(delegate instanceof OldCommChannelV2)) {
            LOGGER.info("CommChannelV2切换为旧方案");
            temp = new OldCommChannelV2(puid, flowControlParameter, driverConfig, connectionParameter, instructionSet);
        }

        if (temp != null) {
            // The old delegate is released before the swap, which closes its port so the new
            // delegate can claim it exclusively.
            delegate.release();
            delegate = temp;
            delegate.updateSerialParams(cachedParams);
            // The reconnect result is ignored; the port itself opens on the next setReadTimeout
            // through the new delegate.
            delegate.connect(new Channel.OnConnectListener() {
                @Override
                public void onConnect(boolean success) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public synchronized void close() {
        delegate.close();
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener) {
        delegate.connect(onConnectListener);
    }

    @Override
    public synchronized void setReadTimeout(int timeout) throws Exception {
        delegate.setReadTimeout(timeout);
    }

    @Override
    public synchronized void release() {
        // The flag is set first, so a config change waiting for the lock becomes a no-op once
        // release finishes.
        released2 = true;
        delegate.release();
    }

    @Override
    public synchronized void updateSerialParams(SerialDeviceParams params) {
        LOGGER.info("缓存串口配置 -> {}", params);
        // The parameters are cached even when null or unchanged, so a later delegate swap gets the
        // latest values.
        this.cachedParams = params;
        delegate.updateSerialParams(params);
    }

    @Override
    public byte[] exchange(byte[] req, int len, int timeout) {
        return delegate.exchange(req, len, timeout);
    }

    @Override
    public void writeChunk(byte[] data, int timeout) throws Exception {
        delegate.writeChunk(data, timeout);
    }

    @Override
    public void discardPendingData() throws Exception {
        delegate.discardPendingData();
    }

    @Override
    public void writeData(byte[] data, int buffer, int delayTime) throws Exception {
        delegate.writeData(data, buffer, delayTime);
    }

    @Override
    public DriverStatus queryDriverStatus(int timeout) throws Exception {
        return delegate.queryDriverStatus(timeout);
    }

    @Override
    public DriverStatus monitor() {
        return delegate.monitor();
    }

    @Override
    public int readStatus(byte[] req, byte[] result, int timeout, int buffer) {
        return delegate.readStatus(req, result, timeout, buffer);
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return delegate.queryDriverHardWareInfo();
    }

    @Override
    public ErrorReason queryErrorReason() {
        return delegate.queryErrorReason();
    }

    @Override
    public int readData(byte[] buffer, int offset, int length, int timeout) throws Exception {
        return delegate.readData(buffer, offset, length, timeout);
    }
}
