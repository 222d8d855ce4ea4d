/*
 * Converts a PrintJobWrapper into the objects sent across the print interface: a PrintJobParameter
 * with the print bytes Base64-encoded, a PrintJobTO carrying the raw bytes, and a NewPrintJobTO
 * that wraps a PrintJobTO plus three flags. Each converter returns null for a null wrapper and
 * otherwise copies fields one by one. When the wrapper has no source, the parameter and the TO
 * both fall back to the package name from AndroidEnvironment's Context, and leave source unset if
 * no Context exists. The encoding step is timed through TimeLogger, with start and logElapsed
 * sharing the tag "encoding_data".
 */
package com.sankuai.erp.print.support.printerapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.data.request.PrintJobParameter;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.print.aidl.NewPrintJobTO;
import com.sankuai.erp.print.aidl.PrintJobTO;
import com.sankuai.erp.print.v2.AndroidEnvironment;

public class PrintAppBeanUtils {
    /**
     * 将PrintJobWrapper转换成PrintJobParameter
     * @param printJobWrapper 原PrintJobWrapper
     * @return PrintJobParameter
     */
    public static PrintJobParameter toPrintJobParameter(PrintJobWrapper printJobWrapper) {
        if (printJobWrapper == null) {
            return null;
        }
        PrintJobParameter printJobParameter = new PrintJobParameter();
        printJobParameter.setBizz(printJobWrapper.isBizz());
        printJobParameter.setJobId(printJobWrapper.getJobId());
        // Only the job type's code is stored, and getType() is dereferenced directly, so a wrapper
        // must carry a type.
        printJobParameter.setJobType(printJobWrapper.getType().getCode());
        if (printJobWrapper.getPrintData() != null) {
            //记录数据编码耗时
            TimeLogger.start("encoding_data");
            // Base64.DEFAULT inserts a line break every 76 output characters. The receiver must
            // decode with a decoder that tolerates them. The field is left unset when there is no
            // print data.
            printJobParameter.setEncodingData(Base64.encodeToString(printJobWrapper.getPrintData(), Base64.DEFAULT));
            // Logs the time spent encoding and clears the start entry; the tag must match the one
            // passed to start above, or nothing is logged.
            TimeLogger.logElapsed("encoding_data", "数据编码:jobd=" + printJobWrapper.getJobId());
        }
        printJobParameter.setTemplate(printJobWrapper.getTemplate());
        printJobParameter.setPuid(printJobWrapper.getPuid());
        printJobParameter.setBitmap(printJobWrapper.isBitmap());
        //未指定来源时使用包名
        if (TextUtils.isEmpty(printJobWrapper.getSource())) {
            // TextUtils.isEmpty treats both null and "" as unspecified; with no Context the source
            // simply stays unset instead of failing.
            Context context = AndroidEnvironment.getContext();
            if (context != null) {
                printJobParameter.setSource(context.getPackageName());
            }
        } else {
            printJobParameter.setSource(printJobWrapper.getSource());
        }
        printJobParameter.setContainsInstructions(printJobWrapper.isContainsInstructions());
        printJobParameter.setOpenBox(printJobWrapper.isOpenBox());
        return printJobParameter;
    }

    public static NewPrintJobTO toNewPrintJobTO(PrintJobWrapper printJobWrapper) {
        if (printJobWrapper == null) {
            return null;
        }
        NewPrintJobTO newPrintJobTO = new NewPrintJobTO();
        // The nested TO is built by toPrintJobTO, so it gets the same source fallback and width as
        // a direct conversion.
        newPrintJobTO.setPrintJob(toPrintJobTO(printJobWrapper));
        newPrintJobTO.setDuplex(printJobWrapper.isContainsInstructions());
        newPrintJobTO.setUrgent(printJobWrapper.isBitmap());
        newPrintJobTO.setSilent(printJobWrapper.isOpenBox());
        return newPrintJobTO;
    }

    /**
     * 将PrintJobWrapper转换成PrintJobTO
     */
    public static PrintJobTO toPrintJobTO(PrintJobWrapper printJobWrapper) {
        if (printJobWrapper == null) {
            return null;
        }
        PrintJobTO printJobTO = new PrintJobTO();
        printJobTO.setPuid(printJobWrapper.getPuid());
        printJobTO.setJobId(printJobWrapper.getJobId());
        printJobTO.setBizz(printJobWrapper.isBizz());
        // Unlike toPrintJobParameter, the bytes are passed on as they are, with no Base64 step,
        // and may be null.
        printJobTO.setPrintData(printJobWrapper.getPrintData());
        if (TextUtils.isEmpty(printJobWrapper.getSource())) {
            Context context = AndroidEnvironment.getContext();
            if (context != null) {
                printJobTO.setSource(context.getPackageName());
            }
        } else {
            printJobTO.setSource(printJobWrapper.getSource());
        }
        printJobTO.setTemplatetData(printJobWrapper.getTemplate());
        printJobTO.setType(printJobWrapper.getType().getCode());
        // Width is copied only here; toPrintJobParameter sets no width on the parameter.
        printJobTO.setWidth(printJobWrapper.getWidth());
        return printJobTO;
    }
}
