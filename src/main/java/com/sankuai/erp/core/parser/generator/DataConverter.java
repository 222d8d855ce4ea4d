package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;

/**
 * 数据转换器.该类将[实施绘制ReceiptElement]行为转换为具体数据类型
 * 数据转换器有两种实现方式
 * <p>
 * 1.由具体数据渲染
 * 2.间接更新另外其他具体类型，比如最终数据为byte[],但是中间转为image类型渲染更容易
 *
 */
public interface DataConverter<T> {
    /**
     * 初始化数据转化器工作参数
     *
     * @param printReceiptParams 整个小票渲染得参数
     * @param initParameter      参数
     * @param maxWidth           满行宽度
     * @param maxHeight          满行高度
     */
    void init(PrintReceiptParams printReceiptParams,
              ReceiptInitParameter initParameter,
              int maxWidth,
              int maxHeight);

    /**
     * 渲染位图
     *
     * @param image 渲染得位图信息
     */
    void appendBitmap(ReceiptImage image, ReceiptLayout receiptLayout);

    /**
     * 渲染条码
     *
     * @param image 渲染条码信息
     */
    void appendBarcode(ReceiptImage image, ReceiptLayout receiptLayout);

    /**
     * 渲染二维码
     *
     * @param image 渲染二维码信息
     */
    void appendQrCode(ReceiptImage image, ReceiptLayout receiptLayout);

    /**
     * 渲染文字
     *
     * @param receiptText 渲染文字
     */
    void appendText(ReceiptText receiptText, ReceiptLayout receiptLayout);

    /**
     * 转化为具体数据
     *
     * @return 转化后的数据
     */
    T toData();

    /**
     * 销毁
     */
    void destroy();
}
