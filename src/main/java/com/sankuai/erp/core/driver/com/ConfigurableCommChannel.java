/*
 * Wraps one ICommChannel, chosen from the config key peripheral.serial.plan with a default of old,
 * and forwards every call to it: the value new picks CommChannel and any other value picks
 * OldCommChannel. As a config listener it swaps the delegate at runtime by releasing the old one,
 * connecting the new one and replaying the last device parameters. The sending methods and
 * setDeviceParams are synchronized with the swap, so a switch waits for a running synchronized
 * send to finish. The other forwarders read the volatile delegate without the lock. Instances are
 * built through create, which picks the first delegate.
 */
package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.peripheral.config.ConfigCenter;
import com.sankuai.peripheral.config.OnConfigChangeListener;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 可按配置动态切换的 CommChannel 封装。
 * 在底层真正打开 Device 之前，先根据配置决定使用哪个实现。
 */
public class ConfigurableCommChannel implements ICommChannel, OnConfigChangeListener {

    private static final Logger logger = LoggerFactory.getLogger("ConfigurableCommChannel");

    private final String portName;
    private final FlowControlParameter flowControlParameter;
    private final ConnectionParameter connectionParameter;
    /**
     * Volatile because discardReadData, queryDriverStatus2, ensureOpen, isOpen, release and the
     * other unsynchronized forwarders read it outside the lock under which onConfigChanged writes
     * it.
     */
    private volatile ICommChannel delegate;
    /**
     * Last value given to setDeviceParams, replayed onto a new delegate after a swap; written only
     * under the lock.
     */
    private SerialDeviceParams deviceParams;
    /**
     * Once set, later config changes are ignored; nothing clears it.
     */
    private volatile boolean released = false;

    private ConfigurableCommChannel(String portName,
                                    FlowControlParameter flowControlParameter,
                                    ConnectionParameter connectionParameter) {
        this.portName = portName;
        this.flowControlParameter = flowControlParameter;
        this.connectionParameter = connectionParameter;
    }

    /**
     * The only way to build an instance; the private constructor leaves the delegate null until
     * initChannel runs.
     */
    public static ConfigurableCommChannel create(String portName,
                                                 FlowControlParameter flowControlParameter,
                                                 ConnectionParameter connectionParameter) {
        ConfigurableCommChannel channel = new ConfigurableCommChannel(portName, flowControlParameter, connectionParameter);
        channel.initChannel();
        return channel;
    }

    private void initChannel() {
        String plan = ConfigCenter.registerListener(
                "peripheral.serial.plan",
                "old",
                this
        );
        // Only the exact string new selects CommChannel here. Later changes switch only on exactly
        // new or old, so a value such as x starts with OldCommChannel but later leaves the current
        // delegate in place.
        delegate = "new".equals(plan)
                ? new CommChannel(portName, flowControlParameter, connectionParameter)
                : new OldCommChannel(portName, flowControlParameter, connectionParameter);
    }

    /**
     * The key is not checked. A switch happens only when the value names the other implementation,
     * so repeating the current plan does nothing. Being synchronized, it waits for any
     * synchronized send on the old delegate to finish before releasing it.
     */
    @Override
    public synchronized void onConfigChanged(String key, String newValue) {
        if (released) {
            return;
        }
        ICommChannel newDelegate = null;
        if ("new".equals(newValue) && delegate instanceof OldCommChannel) {
            logger.info("CommChannel切换为新方案");
            newDelegate = new CommChannel(portName, flowControlParameter, connectionParameter);
        } else if ("old".equals(newValue) && !(delegate instanceof OldCommChannel)) {
            logger.info("CommChannel切换为旧方案");
            newDelegate = new OldCommChannel(portName, flowControlParameter, connectionParameter);
        }

        if (newDelegate != null) {
            delegate.release();
            this.delegate = newDelegate;
            // The connect result is discarded, so a failed open of the new delegate shows up only
            // through isOpen or later sends.
            this.delegate.connect(new Channel.OnConnectListener() {
                @Override
                public void onConnect(boolean success) {

                }
            });
            if (deviceParams != null) {
                delegate.setDeviceParams(deviceParams);
            }
            // A release that ran during the swap may have missed the new delegate.
            if (released) {
                delegate.release();
            }
        }
    }

    @Override
    public synchronized byte[] transmitWithResult2(byte[] data, int readLen, int timeout) {
        return delegate.transmitWithResult2(data, readLen, timeout);
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        delegate.connect(listener);
    }

    @Override
    public synchronized void transmit2(byte[] data, int maxTimeout) throws TransmitterException {
        delegate.transmit2(data, maxTimeout);
    }

    /**
     * Stored before forwarding so a later swap can replay it onto the new delegate.
     */
    @Override
    public synchronized void setDeviceParams(SerialDeviceParams serialDeviceParams) {
        this.deviceParams = serialDeviceParams;
        delegate.setDeviceParams(serialDeviceParams);
    }

    @Override
    public void discardReadData() throws Exception {
        delegate.discardReadData();
    }

    @Override
    public DriverStatus queryDriverStatus2() {
        return delegate.queryDriverStatus2();
    }

    @Override
    public synchronized void transmitWithFlowControl2(byte[] data, int buffer, int maxTimeout) throws TransmitterException {
        delegate.transmitWithFlowControl2(data, buffer, maxTimeout);
    }

    @Override
    public void ensureOpen() {
        delegate.ensureOpen();
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void release() {
        // Not synchronized, so it can close the port under a running transfer. Set before
        // releasing so a config change arriving afterwards is ignored.
        released = true;
        delegate.release();
    }

    @Override
    public DriverStatus monitor() {
        return delegate.monitor();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return delegate.queryDriverHardWareInfo();
    }

    @Override
    public ErrorReason queryErrorReason() {
        return delegate.queryErrorReason();
    }
}
