/*
 * An immutable set of serial-port parameters, built only through SerialBuilder. The builder
 * defaults to 9600 baud, 8 data bits, 1 stop bit, no parity, flow control off, 1024-byte buffers,
 * timeout 20 and no retries. build fills in the instance type from the deprecated sync flag when
 * none was set. AbsDeviceConnection stores the result and applies it on open, or immediately when
 * open and the type is NEW_ASYNC.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.BaudRate;
import com.sankuai.peripheral.manage.constant.DataBits;
import com.sankuai.peripheral.manage.constant.FlowCtrl;
import com.sankuai.peripheral.manage.constant.InstanceType;
import com.sankuai.peripheral.manage.constant.Parity;
import com.sankuai.peripheral.manage.constant.StopBits;

public class DeviceConfig {
    public final BaudRate baudRate;
    public final DataBits dataBits;
    public final StopBits stopBits;
    public final Parity parity;
    public final FlowCtrl flowCtrl;
    public final int inBufferSize;
    public final int outBufferSize;
    public final InstanceType instanceType;
    public final int timeout;
    public final int retryCount;

    /**
     * The constructor is private, so every instance comes from SerialBuilder.build.
     */
    private DeviceConfig(BaudRate baudRate, DataBits dataBits, StopBits stopBits,
                         Parity parity, FlowCtrl flowCtrl, int inBufferSize, int outBufferSize,
                         InstanceType instanceType, int timeout, int retryCount) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowCtrl = flowCtrl;
        this.inBufferSize = inBufferSize;
        this.outBufferSize = outBufferSize;
        this.instanceType = instanceType;
        this.timeout = timeout;
        this.retryCount = retryCount;
    }

    public final static class SerialBuilder {
        private BaudRate baudRate = BaudRate._9600;
        private DataBits dataBits = DataBits._8;
        private StopBits stopBits = StopBits._1;
        private Parity parity = Parity.NONE;
        private FlowCtrl flowCtrl = FlowCtrl.OFF;
        private int inBufferSize = 1024;
        private int outBufferSize = 1024;
        /**
         * null means "derive from sync at build time".
         */
        private InstanceType instanceType = null;
        private boolean sync = false;
        private int timeout = 20;
        private int retryCount = 0;

        /**
         * With no instance type set, sync=false gives NEW_ASYNC and sync=true gives NEW_SYNC. The
         * derived type is written back into the builder, so a later setSync on the same builder no
         * longer changes later builds.
         */
        public DeviceConfig build() {
            if (instanceType == null)
                instanceType = sync ? InstanceType.NEW_SYNC : InstanceType.NEW_ASYNC;
            return new DeviceConfig(baudRate, dataBits, stopBits, parity, flowCtrl, inBufferSize, outBufferSize, instanceType, timeout, retryCount);
        }

        public SerialBuilder setInBufferSize(int inBufferSize) {
            // Only the two buffer sizes are validated; 0 or any negative value throws.
            if (inBufferSize <= 0)
                throw new IllegalArgumentException("inBufferSize must greater than 0.");
            this.inBufferSize = inBufferSize;
            return this;
        }

        public SerialBuilder setOutBufferSize(int outBufferSize) {
            if (outBufferSize <= 0)
                throw new IllegalArgumentException("outBufferSize must greater than 0.");
            this.outBufferSize = outBufferSize;
            return this;
        }

        /**
         * The enum setters do not check for null, so a null passes straight into the built config.
         */
        public SerialBuilder setBaudRate(BaudRate baudRate) {
            this.baudRate = baudRate;
            return this;
        }

        public SerialBuilder setDataBits(DataBits dataBits) {
            this.dataBits = dataBits;
            return this;
        }

        public SerialBuilder setFlowCtrl(FlowCtrl flowCtrl) {
            this.flowCtrl = flowCtrl;
            return this;
        }

        public SerialBuilder setInstanceType(InstanceType instanceType) {
            this.instanceType = instanceType;
            return this;
        }

        public SerialBuilder setParity(Parity parity) {
            this.parity = parity;
            return this;
        }

        public SerialBuilder setStopBits(StopBits stopBits) {
            this.stopBits = stopBits;
            return this;
        }

        @Deprecated
        public SerialBuilder setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        /**
         * There is no range check here, so zero and negative values are stored as given.
         */
        public SerialBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * There is no range check; the default of 0 is stored unless changed.
         */
        public SerialBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }
}
