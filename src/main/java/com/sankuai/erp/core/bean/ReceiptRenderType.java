/*
 * Names three ways a receipt is rendered and picks one for a print job from its puid, job type and
 * driver config. isBitmap groups the two modes that are not plain instructions.
 */
package com.sankuai.erp.core.bean;

public enum ReceiptRenderType {

    INSTRUCTION(0, "指令"),
    BITMAP_TO_INSTRUCTION(1, "图片转指令"),
    WIN_DRIVER_CANVAS(2, "驱动绘制");

    /**
     * Numeric code returned by getType(). The static getType(PrintJobWrapper) overload is a
     * separate method that selects a constant.
     */
    private int type;

    private String description;

    ReceiptRenderType(int type, String description) {

        this.type = type;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    /**
     * 获取打印内容类型
     *
     * @param wrapper 可打印任务
     * @return 打印内容类型
     */

    public static ReceiptRenderType getType(PrintJobWrapper wrapper) {

        // A missing job or a missing puid falls back to plain instructions.
        if (wrapper == null || wrapper.getPuid() == null) {
            return INSTRUCTION;
        }
        // For a Windows driver puid, ESC_XML always draws on the driver canvas. TSPL_XML draws
        // there only when a config exists and enables draw mode. Any other job type converts a
        // bitmap to instructions.
        if (wrapper.getPuid().contains(DriverType.WIN_DRIVER.prefix)) {
            if (JobType.ESC_XML == wrapper.getType()) {
                return WIN_DRIVER_CANVAS;
            } else if (JobType.TSPL_XML == wrapper.getType()) {
                DriverConfig config = wrapper.driverConfig;
                if (config == null) {
                    return BITMAP_TO_INSTRUCTION;
                }
                //打开了驱动绘制模式【windows进行绘制操作】
                if (config.isOpenWinDriverDrawMode()) {
                    return WIN_DRIVER_CANVAS;
                }
                return BITMAP_TO_INSTRUCTION;
            } else {
                return BITMAP_TO_INSTRUCTION;
            }
        } else if (wrapper.isBitmap()) {
            return BITMAP_TO_INSTRUCTION;
        }
        // Jobs without a driver puid use instructions unless the wrapper reports bitmap content.
        return INSTRUCTION;
    }


    /**
     * 是否BITMAP渲染
     */
    public boolean isBitmap() {
        return this == BITMAP_TO_INSTRUCTION || this == WIN_DRIVER_CANVAS;
    }

    public String getDescription() {
        return description;
    }
}
