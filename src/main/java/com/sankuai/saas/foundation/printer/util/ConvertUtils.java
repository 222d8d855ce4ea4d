/*
 * Translates print-core DriverStatus and JobStatus values into this module's integer codes through
 * four lookup tables filled in static blocks. Two tables produce print result codes, the same
 * codes PrinterUtils turns into text: one is keyed by driver status and one by job status code.
 * The other two renumber driver and job statuses into printer and job status codes. Each convert
 * method returns a caller default, or a fixed 9, when the input has no entry.
 */
package com.sankuai.saas.foundation.printer.util;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;

import java.util.EnumMap;

public class ConvertUtils {

    /**
     * Maps a driver status to a print result code: disconnected-like states give 2, missing paper
     * 3, permission 4, box or cover states 5, bluetooth off 6, missing printer 7 and cut error 8.
     * CONNECTED and both error states give 9. OK has no entry, so it falls through to the caller's
     * default.
     */
    private static final EnumMap<DriverStatus, Integer> DRIVER_STATUS_JOB_MAPPER;

    /**
     * Keyed by JobStatus.getCode rather than by the enum, so lookups go through the numeric code;
     * statuses such as WAITING or SUBMIT are absent and come back as the fallback 9.
     */
    private static final SparseIntArray JOB_STATUS_MAP;

    /**
     * Renumbers each driver status listed here as a printer status code from 0 to 14; OK is
     * included at 9.
     */
    private static final EnumMap<DriverStatus, Integer> DRIVER_STATUS_MAPPER;

    /**
     * Maps a job status to a job status code; 11 and 12 are not assigned, and CUT_ERROR continues
     * at 13.
     */
    private static final EnumMap<JobStatus, Integer> JOB_STATUS_MAPPER;

    static {
        DRIVER_STATUS_JOB_MAPPER = new EnumMap<>(DriverStatus.class);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.INIT, 2);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.DISCONNECT, 2);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.CONNECTING, 2);

        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.CONNECTED, 9);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.MISS_PAPER, 3);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.CUT_ERROR, 8);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.BOX_ERROR, 5);

        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.RECOVERABLE_ERROR, 9);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.FATAL_ERROR, 9);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.PERMISSION, 4);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.OFFLINE, 2);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.OPEN_BOX, 5);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.NOT_EXIST, 7);
        DRIVER_STATUS_JOB_MAPPER.put(DriverStatus.BLUETOOTH_OFF, 6);
    }


    static {
        JOB_STATUS_MAP = new SparseIntArray();
        JOB_STATUS_MAP.put(JobStatus.DONE.getCode(), 0);
        JOB_STATUS_MAP.put(JobStatus.FAULT.getCode(), 9);
        JOB_STATUS_MAP.put(JobStatus.PRINTER_NOT_EXIST.getCode(), 7);
        JOB_STATUS_MAP.put(JobStatus.JOB_NOT_EXISTS.getCode(), 9);
        JOB_STATUS_MAP.put(JobStatus.TIMEOUT.getCode(), 1);
        JOB_STATUS_MAP.put(JobStatus.OPEN_BOX.getCode(), 5);
        JOB_STATUS_MAP.put(JobStatus.MISS_PAPER.getCode(), 3);
        JOB_STATUS_MAP.put(JobStatus.CUT_ERROR.getCode(), 8);
    }

    static {
        DRIVER_STATUS_MAPPER = new EnumMap<>(DriverStatus.class);
        DRIVER_STATUS_MAPPER.put(DriverStatus.INIT, 0);
        DRIVER_STATUS_MAPPER.put(DriverStatus.DISCONNECT, 1);
        DRIVER_STATUS_MAPPER.put(DriverStatus.CONNECTING, 2);
        DRIVER_STATUS_MAPPER.put(DriverStatus.CONNECTED, 3);
        DRIVER_STATUS_MAPPER.put(DriverStatus.MISS_PAPER, 4);
        DRIVER_STATUS_MAPPER.put(DriverStatus.CUT_ERROR, 5);
        DRIVER_STATUS_MAPPER.put(DriverStatus.BOX_ERROR, 6);
        DRIVER_STATUS_MAPPER.put(DriverStatus.RECOVERABLE_ERROR, 7);
        DRIVER_STATUS_MAPPER.put(DriverStatus.FATAL_ERROR, 8);
        DRIVER_STATUS_MAPPER.put(DriverStatus.OK, 9);
        DRIVER_STATUS_MAPPER.put(DriverStatus.PERMISSION, 10);
        DRIVER_STATUS_MAPPER.put(DriverStatus.OFFLINE, 11);
        DRIVER_STATUS_MAPPER.put(DriverStatus.OPEN_BOX, 12);
        DRIVER_STATUS_MAPPER.put(DriverStatus.NOT_EXIST, 13);
        DRIVER_STATUS_MAPPER.put(DriverStatus.BLUETOOTH_OFF, 14);
    }

    static {
        JOB_STATUS_MAPPER = new EnumMap<>(JobStatus.class);
        JOB_STATUS_MAPPER.put(JobStatus.WAITING, 1);
        JOB_STATUS_MAPPER.put(JobStatus.SUBMIT, 2);
        JOB_STATUS_MAPPER.put(JobStatus.SUBMIT_ING, 3);
        JOB_STATUS_MAPPER.put(JobStatus.FAULT, 4);
        JOB_STATUS_MAPPER.put(JobStatus.DONE, 5);
        JOB_STATUS_MAPPER.put(JobStatus.PRINTER_NOT_EXIST, 6);
        JOB_STATUS_MAPPER.put(JobStatus.JOB_NOT_EXISTS, 7);
        JOB_STATUS_MAPPER.put(JobStatus.TIMEOUT, 8);
        JOB_STATUS_MAPPER.put(JobStatus.OPEN_BOX, 9);
        JOB_STATUS_MAPPER.put(JobStatus.MISS_PAPER, 10);
        JOB_STATUS_MAPPER.put(JobStatus.CUT_ERROR, 13);
        JOB_STATUS_MAPPER.put(JobStatus.REPEAT_FAIL, 14);
        JOB_STATUS_MAPPER.put(JobStatus.NOT_FULL_TICKET, 15);
    }

    /**
     * A null or unmapped status returns defaultStatus; for example TIMEOUT gives 8 whatever
     * default is passed.
     */
    public static int convertJobStatus(JobStatus driverStatus, int defaultStatus) {
        Integer integer = JOB_STATUS_MAPPER.get(driverStatus);
        return integer == null ? defaultStatus : integer;
    }

    /**
     * For example MISS_PAPER gives 3, while OK has no entry and gives defPrintResultState.
     */
    public static int convertPrintResultState(DriverStatus driverState, int defPrintResultState) {
        Integer integer = DRIVER_STATUS_JOB_MAPPER.get(driverState);
        return integer == null ? defPrintResultState : integer;
    }

    /**
     * Unlike the print result table, this one includes OK (9), so the default applies only to null
     * or to statuses absent from the table.
     */
    public static int convertPrinterStatus(DriverStatus driverState, int defPrinterState) {
        Integer integer = DRIVER_STATUS_MAPPER.get(driverState);
        return integer == null ? defPrinterState : integer;
    }

    /**
     * Looks up by code with 9 as the fallback, so DONE gives 0 and WAITING gives 9; a null
     * jobStatus fails at getCode.
     */
    public static int convertPrintResultState(@NonNull JobStatus jobStatus) {
        return JOB_STATUS_MAP.get(jobStatus.getCode(), 9);
    }

}
