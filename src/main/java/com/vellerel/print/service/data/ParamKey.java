/*
 * String keys that name print parameters, one constant per setting, with the note above each
 * giving its meaning. Each key's value is the literal shown, so using these constants instead of
 * retyping the text keeps every user of a key on the same spelling, for example align for
 * alignment and mixText for mixed text.
 */
package com.vellerel.print.service.data;

public class ParamKey {

    // 汉字横向放大倍数
    public final static String HZ_SIZE = "hzSize";
    // 汉字纵向放大倍数
    public final static String HZ_SCALE = "hzScale";
    // 字符横向放大倍数
    public final static String ASC_SIZE = "ascSize";
    // 字符纵向放大倍数
    public final static String ASC_SCALE = "ascScale";
    //  横向间距
    public final static String X_SPACE = "xSpace";
    //  纵向间距
    public final static String Y_SPACE = "ySpace";
    //  灰度等级
    public final static String GRAY = "gray";
    //  对齐方式
    public final static String ALIGN = "align";
    //  打印文字
    public final static String TEXT = "text";
    //  打印混合文字 ex:^_BHello@C_I
    public final static String MIX_TEXT = "mixText";

    //  打印图片路径
    public final static String IMAGE_PATH = "imagePath";
    //  打印图片数据
    public final static String IMAGE_DATA = "imageData";
    //  打印点阵数据
    public final static String PIX = "pix";

    //  排版格式
    public final static String PRINT_FORMAT = "printFormat";
    //  打印值
    public final static String PRINT_VALUE = "printValue";
    //  换行
    public final static String IS_CHANGE_LINE = "isChangeLine";
    //  是否下划线
    public final static String IS_UNDERLINE = "isUnderline";

    //  unit宽度（单位：点）
    public final static String UNIT_WIDTH = "unitWidth";

    //  二维码高度（单位：点）
    public final static String CODE_HEIGHT = "codeHeight";

    //  图片高度（单位：点）
    public final static String IMAGE_HEIGHT = "imageHeight";

    /**
     * The one key here without a description note; its name matches the ECLevel codes, which run
     * from 0 to 3.
     */
    public final static String EC_LEVEL = "ecLevel";

}
