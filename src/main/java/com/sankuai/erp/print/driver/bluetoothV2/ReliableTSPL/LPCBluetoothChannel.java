/*
 * Polls a label printer over Bluetooth by sending a status-query command built from a short index
 * and decoding the 10-byte reply: byte 6 carries the cover and paper fault bits, and byte 7
 * carries the result of the last job. detectStatus first checks the socket and then calls
 * queryDriverStatus, which uses the index stored by setIndex. detectDriverAndJob takes the index
 * as an argument. It checks that Bluetooth is on, the device is bonded and the socket and streams
 * exist, then reconnects and queries. It returns a map under "DriverStatus" and, when byte 7 is
 * nonzero, "JobStatus".
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.MTLPCTsplInstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.erp.print.driver.bluetoothV2.BluetoothChannelV2;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LPCBluetoothChannel extends BluetoothChannelV2 {

    private static final Logger LOGGER = LoggerFactory.getLogger("MTPRTLP2_BluetoothChannel");
    /**
     * Query index used by queryDriverStatus; if setIndex has not been called, index.getValue()
     * throws inside the try and the method returns DISCONNECT.
     */
    private LPCBluetoothTransmitter.Index index;

    /**
     * Map keys written by detectDriverAndJob; LPCBluetoothMonitor reads the result with the same
     * two strings, so they must stay in step.
     */
    private final String driverStatusKey = "DriverStatus";
    private final String jobStatusKey = "JobStatus";


    public LPCBluetoothChannel(String puid, ConnectionParameter connectionParameter,
                               DriverConfigWrapper configWrapper, InstructionSet instructionSet) {
        super(puid, connectionParameter, configWrapper, instructionSet);
    }

    @Override
    public DriverStatus detectStatus() {
        if (!isSocketConnected()) {
            LOGGER.warn("mSocket is null");
            return DriverStatus.DISCONNECT;
        }

        try {
            return queryDriverStatus(connectionParameter.getMonitorReadTimeout());
        } catch (Exception e) {
            this.errorReason = ErrorReason.msgOf(e);
            logger.error("queryDriverStatus() -> Address:{} errorReason:{} exception", address, errorReason, e);
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    public DriverStatus queryDriverStatus(int readTimeout) {
        DriverStatus driverStatus = DriverStatus.OK;
        // Only bytes 6 and 7 of the reply are inspected; bytes that readStatus does not fill stay
        // zero and so read as no fault.
        byte statusRetArray[] = new byte[10];
        int readNum;

        try {
            readNum = readStatus(new MTLPCTsplInstructionSet().getPrintCommand(index.getValue()), statusRetArray,
                    connectionParameter.getConnectTimeout(), readTimeout);
        } catch (Exception e) {
            LOGGER.error("detectDriver() --> error(){}", e.getMessage());
            return DriverStatus.DISCONNECT;
        }

        // Any positive count is accepted, even a short reply; zero or less means no answer and
        // maps to DISCONNECT.
        if (readNum > 0) {
            // Bits 1 and 7 are tested before bit 3, so a byte with both bit 1 and bit 3 set
            // reports OPEN_BOX, not MISS_PAPER; other set bits give OK here, while
            // detectDriverAndJob returns FATAL_ERROR for them.
            if (ByteUtil.isBitOne(statusRetArray[6], 1)
                    || ByteUtil.isBitOne(statusRetArray[6], 7)) {
                return DriverStatus.OPEN_BOX;
            } else if (ByteUtil.isBitOne(statusRetArray[6], 3)) {
                return DriverStatus.MISS_PAPER;
            }
        } else {
            return DriverStatus.DISCONNECT;
        }

        return driverStatus;
    }


    /**
     * Each early exit returns a map holding only the DriverStatus entry: BLUETOOTH_OFF when
     * Bluetooth is off or asking throws, BLUETOOTH_UNBOND for an unbonded address, DISCONNECT when
     * socket or streams are missing.
     */
    public Map<String, Object> detectDriverAndJob(short queryIndex) {
        Map<String, Object> params = new HashMap<>(2);

        DriverStatus driverStatus = DriverStatus.OK;
        try {
            if (!AndroidBluetoothProxy.isBluetoothEnable()) {
                driverStatus = DriverStatus.BLUETOOTH_OFF;
                params.put(driverStatusKey, driverStatus);
                return params;
            }
        } catch (BluetoothException e) {
            driverStatus = DriverStatus.BLUETOOTH_OFF;
            params.put(driverStatusKey, driverStatus);
            LOGGER.error("detectDriverAndJob() -> error:{}", e.getMessage());
            return params;
        }
        if (!AndroidBluetoothProxy.isDeviceBonded(address)) {
            driverStatus = DriverStatus.BLUETOOTH_UNBOND;
            params.put(driverStatusKey, driverStatus);
            return params;
        }

        if (socket == null || localSocket == null || inputStream == null || outputStream == null) {
            driverStatus = DriverStatus.DISCONNECT;
            params.put(driverStatusKey, driverStatus);
            return params;
        }

        try {
            // Reconnects with a no-op listener before querying; an exception from connect or
            // readStatus lands in the catch and yields DISCONNECT.
            connect(connected -> { });

            byte statusRetArray[] = new byte[10];

            int readNum;
            int readTimeout = connectionParameter.getMonitorReadTimeout();

            readNum = readStatus(
                    new MTLPCTsplInstructionSet().getPrintCommand(queryIndex),
                    statusRetArray,
                    connectionParameter.getConnectTimeout(),
                    readTimeout);
            if (readNum <= 0) {
                driverStatus = DriverStatus.DISCONNECT;
            } else {
                LOGGER.info("qurey index ({}) result {}", queryIndex, Arrays.toString(statusRetArray));
                // A zero byte 6 leaves the status OK; a nonzero byte without bit 1, 3 or 7 set
                // yields FATAL_ERROR.
                if(statusRetArray[6] != 0){
                    if (ByteUtil.isBitOne(statusRetArray[6], 1)
                            || ByteUtil.isBitOne(statusRetArray[6], 7)) {
                        driverStatus = DriverStatus.OPEN_BOX;  //开盖
                    } else if (ByteUtil.isBitOne(statusRetArray[6], 3)) {
                        driverStatus = DriverStatus.MISS_PAPER; //缺少
                    } else {
                        driverStatus = DriverStatus.FATAL_ERROR;
                    }
                }

            }
            params.put(driverStatusKey, driverStatus);
            // The job entry is added only for a nonzero byte 7: 1 maps to TIMEOUT, 3 to FAULT, and
            // 2 or any other value such as 5 to DONE.
            if(statusRetArray[7]!=0){
                JobStatus jobStatus = JobStatus.DONE;
                if(statusRetArray[7] == 1){
                    jobStatus = JobStatus.TIMEOUT; //超时
                }else if(statusRetArray[7] == 2){
                    jobStatus = JobStatus.DONE;
                }else if(statusRetArray[7] == 3){
                    jobStatus = JobStatus.FAULT;
                }
                params.put(jobStatusKey, jobStatus);
            }
        } catch (Exception e) {
            // Every path, this one included, stores a DriverStatus entry in the returned map.
            LOGGER.error("detectDriverAndJob():", e);
            driverStatus = DriverStatus.DISCONNECT;
            params.put(driverStatusKey, driverStatus);
        }
        return params;
    }

    public String getAddress() {
        return address;
    }

    public void setIndex(LPCBluetoothTransmitter.Index index) {
        this.index = index;
    }
}
