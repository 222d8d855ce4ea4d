/*
 * Keeps lists of SOP codes free of duplicates and loads the diagnosis SOP configuration from a
 * classpath JSON resource. loadDiagnosisConfig parses the file with GsonUtil and caches the list
 * in a static field that later calls return directly.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.diagnosis.support.DiagnosisConfigVO;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 专用于诊断中含有的一些工具
 */
public class DiagnosisUtil {
    private static final Logger LOG = LoggerFactory.getLogger("DiagnosisUtil");

    private static List<DiagnosisConfigVO> diagnosisConfigs;

    /**
     * 将指定侧线添加到侧线列表之中
     *
     * @param sopCodes target 目标侧线列表
     * @param sopCode  待添加侧线
     */
    public static void addIfAbsent(List<String> sopCodes, String sopCode) {
        if (sopCodes == null) {
            return;
        }
        // A null list returns unchanged, and a code that StringUtil.isEmpty rejects is never
        // added.
        if (StringUtil.isEmpty(sopCode)) {
            return;
        }
        if (!containsString(sopCodes, sopCode)) {
            sopCodes.add(sopCode);
        }
    }

    /**
     * 判断侧线列表中是否含有特定侧线
     */
    private static boolean containsString(List<String> sopCodes, String sopCode) {
        // Linear scan comparing each stored code with equals.
        for (String aSopCode : sopCodes) {
            if (aSopCode.equals(sopCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从sop侧线文件中加载所有数据
     *
     * @return 所有侧线数据
     */
    public static List<DiagnosisConfigVO> loadDiagnosisConfig() throws PrinterException {
        // The cache is reused only when it holds at least one entry, so a null or empty parse
        // result makes the next call read the resource again.
        if (diagnosisConfigs != null && !diagnosisConfigs.isEmpty()) {
            return diagnosisConfigs;
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // 从classpath中加载侧线
            inputStream = DiagnosisUtil.class.getClassLoader().getResourceAsStream("diagnosis_sop_for_printer.json");
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine drops line terminators, so lines are joined with no separator; the JSON
            // still parses because whitespace between tokens is optional.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String jsonContext = builder.toString();
            // 解析json
            diagnosisConfigs = GsonUtil.fromJsonList(jsonContext, DiagnosisConfigVO.class);

            return diagnosisConfigs;
        } catch (IOException e) {
            // Read failures are logged and rethrown as a PrinterException with NONE_INIT_ERROR,
            // leaving the cache unset.
            LOG.error("loadDiagnosisConfig() -> {}", e);
            throw new PrinterException(PrinterException.ErrorCode.NONE_INIT_ERROR);
        } finally {
            // The reader is closed before the stream it wraps.
            CloseableUtil.closeQuietly(reader);
            CloseableUtil.closeQuietly(inputStream);
        }
    }
}
