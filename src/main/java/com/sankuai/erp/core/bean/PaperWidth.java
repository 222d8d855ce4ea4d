/*
 * Lists paper sizes keyed by an integer value, each holding one shared Paper instance.
 */
package com.sankuai.erp.core.bean;

public enum PaperWidth {
    WIDTH_58MM(58, new Paper(58)),
    WIDTH_80MM(80, new Paper(80)),
    WIDTH_76MM(76, new Paper(76)),
    /**
     * From here on the value is a code, not the width: WIDTH_40MM has value 101.
     */
    WIDTH_40MM(101, new Paper(40, 30)),
    WIDTH_50MM(102, new Paper(50, 30)),
    WIDTH_50_40MM(103, new Paper(50, 40)),
    TSPL_WIDTH_80MM(104, new Paper(80, 50)),
    TSPL_WIDTH_60MM_40MM(105, new Paper(60, 40)),
    TSPL_WIDTH_40MM_60MM(106, new Paper(40, 60));

    private int value;
    private Paper paper;

    private PaperWidth(int width, Paper paper) {
        this.value = width;
        this.paper = paper;
    }

    public static PaperWidth fromValue(int value, JobType jobType) {
        for (PaperWidth paperWidth : PaperWidth.values()) {
            if (paperWidth.getValue() == value) {
                return paperWidth;
            }
        }
        // Unmatched values give WIDTH_58MM for ESC_XML and WIDTH_40MM for any other type, null
        // included; fromValue(40, ESC_XML) returns WIDTH_58MM because 40 is no constant's value.
        return jobType == JobType.ESC_XML ? PaperWidth.WIDTH_58MM : PaperWidth.WIDTH_40MM;
    }

    public int getValue() {
        return value;
    }

    public Paper getPaper() {
        return paper;
    }
}
