/*
 * Base for USB channels that probe a printer by exchanging commands and reading fixed-length
 * replies. readResponse relies on exchangeData, which subclasses override; the default returns an
 * empty array, so readResponse yields -1 and detectStatus reports DISCONNECT. detectStatus sends
 * each ESC detector instruction in turn, collects one reply byte per instruction and hands them to
 * parseStatus.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Usb Channel 抽象类
 */
public abstract class AbstractUsbChannel extends AbstractChannel {

    protected final FlowControlParameter flowControlParameter;
    private static final Logger LOGGER = LoggerFactory.getLogger("AbstractUsbChannel");
    /**
     * Returned by readResponse when no reply bytes came back.
     */
    private static final int ERROR_CODE = -1;

    public AbstractUsbChannel(final FlowControlParameter flowControlParameter) {
        this.flowControlParameter = flowControlParameter;
    }

    public int readResponse(byte[] command, byte[] reponse, final int timeout) throws Exception {
        int i = ERROR_CODE;
        // The reply length sets both the outgoing and incoming lengths passed to exchangeData.
        byte[] result = exchangeData(command, reponse.length, reponse.length, timeout);
        if (null == result || result.length == 0) {
            return i;
        }

        // Copies exactly reponse.length bytes, so a non-empty result shorter than the reply buffer
        // throws IndexOutOfBoundsException.
        System.arraycopy(result, 0, reponse, 0, reponse.length);
        return reponse.length;
    }

    public byte[] exchangeData(byte[] command, int outLength, final int inLength, final int timeout) {
        return new byte[0];
    }

    public DriverStatus detectStatus() {
        try {
            byte[] states = new byte[4];
            CommonEscInstrutionSet.DetectorInstructions[] instructions = CommonEscInstrutionSet.DetectorInstructions.values();
            int i = 0;
            // Replies are stored in enum declaration order; the first instruction with no reply
            // aborts the whole probe as DISCONNECT.
            for (CommonEscInstrutionSet.DetectorInstructions instruction : instructions) {
                byte[] state = new byte[1];
                if (this.readResponse(instruction.command, state, flowControlParameter.getTransmitReadTimeout()) <= 0) {
                    return DriverStatus.DISCONNECT;
                }
                states[i++] = state[0];
            }
            LOGGER.debug("queryDriverStatus() -> data : {}", ByteUtil.toSpacedHex(states));
            return this.parseStatus(states);
        } catch (Exception ex) {
            // Any exception, including one thrown by readResponse or by an index past the
            // four-byte array, is reported as DISCONNECT.
            return DriverStatus.DISCONNECT;
        }
    }

    /**
     * Default decoding accepts every reply as OK; subclasses override it to interpret the
     * collected bytes.
     */
    protected DriverStatus parseStatus(byte[] printerState) {
        return DriverStatus.OK;
    }
}
