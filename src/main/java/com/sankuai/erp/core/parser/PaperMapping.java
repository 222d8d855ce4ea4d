/*
 * Maps a paper-width code to one of the shared Paper constants below, falling back to a 40x30
 * label for TSPL jobs and to 58mm paper for anything else. The table is filled once in the static
 * block and only read afterwards.
 */
package com.sankuai.erp.core.parser;

import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.Paper;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.bean.PrintJob;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来匹配纸张宽度和纸张的对应关系
 */
public final class PaperMapping {

    /**
     * Keyed by PaperWidth values; if two of them share a value, the later put wins.
     */
    private static final Map<Integer, Paper> paperByWidth = new ConcurrentHashMap<>();

    /**
     * 标准58mm
     */
    public static final Paper paper58mm = new Paper(58);

    /**
     * 标准80mm
     */
    public static final Paper paper80mm = new Paper(80);

    /**
     * 标准76mm
     */
    public static final Paper paper76mm = new Paper(76);

    /**
     * 标准40*30mm
     */
    public static final Paper paper40x30 = new Paper(40, 30);

    /**
     * 标准50*30mm
     */
    public static final Paper paper50x30 = new Paper(50, 30);

    /**
     * 标准50*40mm
     */
    public static final Paper paper50x40 = new Paper(50, 40);

    /**
     * 标准60*40mm
     */
    public static final Paper paper60x40 = new Paper(60, 40);

    /**
     * 标准80*40mm
     */
    public static final Paper paper80x40 = new Paper(80, 40);

    static {
        paperByWidth.put(PaperWidth.WIDTH_58MM.getValue(), paper58mm);
        paperByWidth.put(PaperWidth.WIDTH_80MM.getValue(), paper80mm);
        paperByWidth.put(PaperWidth.WIDTH_76MM.getValue(), paper76mm);
        paperByWidth.put(PaperWidth.WIDTH_40MM.getValue(), paper40x30);
        paperByWidth.put(PaperWidth.WIDTH_50MM.getValue(), paper50x30);
        paperByWidth.put(PaperWidth.WIDTH_50_40MM.getValue(), paper50x40);
        paperByWidth.put(PaperWidth.TSPL_WIDTH_60MM_40MM.getValue(), paper60x40);
        paperByWidth.put(PaperWidth.TSPL_WIDTH_80MM.getValue(), paper80x40);
    }

    /**
     * 根据宽度返回默认的纸张样式
     */
    public static Paper findPaper(int width, JobType type) {
        // Returns the shared constant itself rather than a new Paper, so every caller asking for a
        // width gets the same instance.
        Paper paper = paperByWidth.get(width);
        if (paper != null) {
            return paper;
        }

        // An unmapped width with a null or non-TSPL type drops to paper58mm; the same unknown
        // width with TSPL_XML gives paper40x30.
        if (type != null && type.equals(JobType.TSPL_XML)) {
            return paper40x30;
        }

        return paper58mm;
    }

    /**
     * Same lookup and fallbacks as findPaper, but width and type are read from the job; a null job
     * throws NullPointerException.
     */
    public static Paper findPaperForJob(PrintJob job) {
        Paper paper = paperByWidth.get(job.getWidth());
        if (paper != null) {
            return paper;
        }

        if (job.getType() != null && job.getType() == JobType.TSPL_XML) {
            return paper40x30;
        }

        return paper58mm;
    }
}
