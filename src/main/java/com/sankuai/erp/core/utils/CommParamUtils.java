/*
 * Converts raw integer serial settings into the peripheral library's enum constants, each by a
 * linear scan over values() comparing getValue(), with a fixed default when nothing matches.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.peripheral.manage.constant.BaudRate;
import com.sankuai.peripheral.manage.constant.DataBits;
import com.sankuai.peripheral.manage.constant.FlowCtrl;
import com.sankuai.peripheral.manage.constant.Parity;
import com.sankuai.peripheral.manage.constant.StopBits;

public class CommParamUtils {
    public static BaudRate findBaudRate(int baudrate) {
        for (BaudRate baudRate : BaudRate.values()) {
            if (baudRate.getValue() == baudrate) {
                return baudRate;
            }
        }
        // An unmatched value falls back to BaudRate._9600 instead of failing; the other finders
        // likewise fall back to FlowCtrl.OFF, StopBits._1, DataBits._8 and Parity.NONE.
        return BaudRate._9600;
    }

    public static FlowCtrl findFlowCtrl(int flowCtrl) {
        for (FlowCtrl flowCtrls : FlowCtrl.values()) {
            if (flowCtrls.getValue() == flowCtrl) {
                return flowCtrls;
            }
        }
        return FlowCtrl.OFF;
    }

    public static StopBits findStopBits(int stopbits) {
        for (StopBits stopBits : StopBits.values()) {
            if (stopBits.getValue() == stopbits) {
                return stopBits;
            }
        }
        return StopBits._1;
    }

    public static DataBits findDataBits(int databits) {
        for (DataBits dataBits : DataBits.values()) {
            if (dataBits.getValue() == databits) {
                return dataBits;
            }
        }
        return DataBits._8;
    }
    public static Parity findParity(int parity) {
        for (Parity parities : Parity.values()) {
            if (parities.getValue() == parity) {
                return parities;
            }
        }
        return Parity.NONE;
    }
}
