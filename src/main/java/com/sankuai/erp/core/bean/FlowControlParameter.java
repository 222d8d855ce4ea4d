/*
 * Carries three transmission tuning integers: a read timeout, an interval between packages and a
 * buffer size. Instances come from the builder, from the copy constructor, or from
 * newBuilder(source), which pre-fills a builder with another instance's values so single fields
 * can be overridden. Setters also allow an instance to change after it is built.
 */
package com.sankuai.erp.core.bean;

public class FlowControlParameter {

    private int transmitReadTimeout;

    private int transmitPackageInterval;

    private int buffer;

    /**
     * Any builder field that was never set stays 0.
     */
    private FlowControlParameter(Builder builder) {
        this.transmitReadTimeout = builder.transmitReadTimeout;
        this.transmitPackageInterval = builder.transmitPackageInterval;
        this.buffer = builder.buffer;
    }

    public int getBuffer() {
        return buffer;
    }

    public int getTransmitPackageInterval() {
        return transmitPackageInterval;
    }

    public int getTransmitReadTimeout() {
        return transmitReadTimeout;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public void setTransmitPackageInterval(int transmitPackageInterval) {
        this.transmitPackageInterval = transmitPackageInterval;
    }

    public void setTransmitReadTimeout(int transmitReadTimeout) {
        this.transmitReadTimeout = transmitReadTimeout;
    }

    public static final class Builder {
        private int transmitReadTimeout;
        private int transmitPackageInterval;
        private int buffer;

        private Builder() {
        }

        public Builder buffer(int val) {
            buffer = val;
            return this;
        }

        public FlowControlParameter build() {
            return new FlowControlParameter(this);
        }

        public Builder transmitPackageInterval(int val) {
            transmitPackageInterval = val;
            return this;
        }

        public Builder transmitReadTimeout(int val) {
            transmitReadTimeout = val;
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "FlowControlParameter{" +
                "transmitReadTimeout=" + transmitReadTimeout +
                ", transmitPackageInterval=" + transmitPackageInterval +
                ", buffer=" + buffer +
                '}';
    }

    /**
     * Copies field by field; a null source throws NullPointerException.
     */
    public FlowControlParameter(FlowControlParameter source) {
        this.transmitReadTimeout = source.transmitReadTimeout;
        this.transmitPackageInterval = source.transmitPackageInterval;
        this.buffer = source.buffer;
    }

    /**
     * Example: newBuilder(p).buffer(2048).build() gives a new object with p's timeout and interval
     * and a buffer of 2048, and leaves p untouched.
     */
    public static Builder newBuilder(FlowControlParameter source) {
        return new Builder()
                .transmitReadTimeout(source.getTransmitReadTimeout())
                .transmitPackageInterval(source.getTransmitPackageInterval())
                .buffer(source.getBuffer());
    }
}
