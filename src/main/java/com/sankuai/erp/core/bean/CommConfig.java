/*
 * Groups the serial-port settings as nested enums, each constant carrying its number in a public
 * final field.
 */
package com.sankuai.erp.core.bean;

/**
 * 串口通讯参数取值
 */
public class CommConfig {

    /**
     * value is the rate in bits per second, for example 9600 for BR_9600.
     */
    public enum BAUD_RATE {
        BR_9600(9600),
        BR_19200(19200),
        BR_38400(38400),
        BR_57600(57600),
        BR_115200(115200);

        public final int value;

        BAUD_RATE(int value) {
            this.value = value;
        }
    }

    public enum DATA_BITS {
        SEVEN(7),
        EIGHT(8);

        public final int value;

        DATA_BITS(int value) {
            this.value = value;
        }
    }

    /**
     * Each constant carries two numbers: index is a 0-based code (0, 1 or 2), and value is the
     * stop-bit count. value is a float because 1.5 can't be an int.
     */
    public enum STOP_BITS {
        ONE(0, 1f),
        ONE_POINT_FIVE(1, 1.5f),
        TWO(2, 2f);

        public final int index;
        public final float value;

        STOP_BITS(int index, float value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * The values here and in FLOW_CONTROL are 0-based codes, not measurements.
     */
    public enum PARITY {
        NO(0),
        ODD(1),
        EVEN(2);

        public final int value;

        PARITY(int value) {
            this.value = value;
        }
    }

    public enum FLOW_CONTROL {
        NONE(0),
        HARDWARE(1),
        SOFTWARE(2);

        public final int value;

        FLOW_CONTROL(int value) {
            this.value = value;
        }
    }
}
