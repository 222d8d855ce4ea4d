/*
 * Turns a LegacyPrintMsg into one byte array of printer commands and GBK-encoded text for a
 * 32-column receipt printer. buildPrintData picks the layout from the scene key: a short
 * cancellation slip or a full receipt. The full receipt runs header, goods, invoice QR code,
 * merchant block and footer in that order. Every helper takes the array built so far and returns a
 * longer one, so call order is print order, and font, bold and alignment commands stay in effect
 * until a later helper changes them. The column helpers pad text by GB2312 byte width, so a
 * Chinese character takes two columns and an ASCII character one.
 */
package com.sankuai.saas.biz.order.legacyprint;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sankuai.saas.biz.order.legacyprint.model.BoothGood;
import com.sankuai.saas.biz.order.legacyprint.model.Cost;
import com.sankuai.saas.biz.order.legacyprint.model.Goods;
import com.sankuai.saas.biz.order.legacyprint.model.LegacyPrintMsg;
import com.sankuai.saas.biz.order.legacyprint.model.Merchant;
import com.sankuai.saas.biz.order.legacyprint.model.Order;
import com.sankuai.saas.biz.order.legacyprint.model.PickSku;
import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;
import com.sankuai.saas.biz.order.legacyprint.model.User;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;

public class PrintTemplate {
    private static final String TAG = "PrintTemplate";
    /**
     * Encoding for all printed text; column widths are measured separately with GB2312 in
     * byteLength.
     */
    private final String charset = "gbk";
    /**
     * LEFT_WIDTH plus RIGHT_WIDTH equals LINE_WIDTH (20 + 12 = 32), so a three-column row spans
     * the same width as a two-column row or a separator.
     */
    private static final int LEFT_WIDTH = 20;
    private static final int RIGHT_WIDTH = 12;
    /**
     * Column budget for the left cell of a three-column row; longer left text is cut at this width
     * and the rest printed on following lines.
     */
    private static final int WRAP_WIDTH = 16;
    private static final int LINE_WIDTH = 32;

    /**
     * The class holds only constants, so an instance made here behaves the same as the shared one.
     */
    public PrintTemplate() {}

    /**
     * The holder is loaded on the first getInstance call, which creates the single shared instance
     * lazily, and class initialisation makes that creation happen once.
     */
    private static class INSTANCE_HOLDER {
        private static final PrintTemplate INSTANCE = new PrintTemplate();
    }

    public static PrintTemplate getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    /**
     * Returns an empty array when the message, its config or its scene type is null, or when the
     * key is none of 40, 20, 1 or 30. Because this check runs first, later code may read
     * config.sceneType without a null check.
     */
    public byte[] buildPrintData(LegacyPrintMsg printMsg) {
        byte[] bytes = new byte[0];
        if (printMsg == null || printMsg.config == null || printMsg.config.sceneType == null) {
            return bytes;
        }
        int key = printMsg.config.sceneType.key;
        if (key == 40) {
            return buildCancelReceipt(printMsg, bytes);
        }
        else if (key == 20 || key == 1 || key == 30) {
            return buildReceipt(printMsg, bytes);
        }
        return bytes;
    }


    /**
     * Needs an order; the config may be null because applyBigFont accepts null. On an exception
     * the error is logged and the bytes appended before the failing step are returned. No footer
     * is printed unless a merchant is also present.
     */
    private byte[] buildCancelReceipt(LegacyPrintMsg printMsg, byte[] bytes){
        final Order order = printMsg.order;
        final PrintSceneConfig sceneConfig = printMsg.config;
        if (order == null) {
            return bytes;
        }
        try {
            bytes = appendInitCommands(bytes);
            // Title size covers only the serial number and platform lines, and the switch back to
            // normal size follows right after them.
            bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeTitle);
            //订单流水号
            String orderId = "#" + order.orderSerialNo + "\n";
            bytes = BytesUtil.concat(bytes, orderId.getBytes(charset));
            String dividerTitle = order.orderPlatform + "\n\n";
            bytes = BytesUtil.concat(bytes, dividerTitle.getBytes(charset));
            bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeNormal);
            bytes = applyBigFont(bytes, sceneConfig);
            // The notice says the order is cancelled and goods should no longer be prepared.
            String orderCancel = "订单已取消,请勿继续备货\n";
            bytes = BytesUtil.concat(bytes, orderCancel.getBytes(charset));

            bytes = BytesUtil.concat(bytes, ESCUtil.alignLeft);
            // Resets size and line height before the separator, so the dashes fill exactly one
            // line even when big font was on.
            bytes = applyBoldStyle(bytes);
            bytes = appendSeparator(bytes);
            bytes = applyBigFont(bytes, sceneConfig);
            String orderBarcode = "订单号：" + order.viewOrderId + "\n";
            bytes = BytesUtil.concat(bytes, orderBarcode.getBytes(charset));

            String cancelReason = "取消原因：" + order.cancelReason + "\n";
            bytes = BytesUtil.concat(bytes, cancelReason.getBytes(charset));
            bytes = applyBoldStyle(bytes);
            bytes = appendSeparator(bytes);

            //footer
            bytes = appendFooter(bytes, printMsg);
        }
        catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "printOrderCancelReceipt exception", e);
        }
        return bytes;
    }


    /**
     * Each section helper returns its input unchanged when the parts it needs are missing, so an
     * absent section is left out without stopping the others. An exception in any section ends the
     * build, and only the bytes from the sections already finished are returned.
     */
    private byte[] buildReceipt(LegacyPrintMsg printMsg, byte[] bytes) {
        try {
            bytes = appendInitCommands(bytes);
            //header
            bytes = appendOrderHeader(bytes, printMsg);
            //goods
            bytes = appendGoods(bytes, printMsg);
            //qrcode
            bytes = appendInvoiceQrCode(bytes, printMsg);
            //merchant info
            bytes = appendMerchantInfo(bytes, printMsg);
            //footer
            bytes = appendFooter(bytes, printMsg);
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "printOrderReceipt exception", e);
        }
        return bytes;
    }


    /**
     * Initialises the printer, sets normal line height and leaves centring on for the header that
     * follows.
     */
    private  byte[] appendInitCommands(byte[] bytes) {
        return BytesUtil.concat(
                BytesUtil.concat(
                    BytesUtil.concat(bytes, ESCUtil.initPrinter()),
                ESCUtil.lineHeightNormal), ESCUtil.alignCenter);
    }


    /**
     * Skips the whole header unless order, config and user are all present. The header is centred
     * up to the barcode, then switches to left alignment for the order and receiver rows, and it
     * ends with normal size and line height.
     */
    private  byte[] appendOrderHeader(byte[] bytes, LegacyPrintMsg printMsg) throws Exception{
        final Order order = printMsg.order;
        final PrintSceneConfig sceneConfig = printMsg.config;
        final User user = printMsg.user;
        if (order == null || sceneConfig == null || user == null) {
            return bytes;
        }

        //渠道logo
        String logoUrl = order.channelLogoUrl;
        if (!TextUtils.isEmpty(logoUrl)) {
            // Blocks while the logo is fetched; a failed load is logged inside loadLogoBitmap and
            // yields null.
            Bitmap bitmap = loadLogoBitmap(logoUrl);
            byte[] data = ESCUtil.bitmapData(bitmap);
            bytes = BytesUtil.concat(bytes, ESCUtil.rasterImage(data));
        }
        bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeTitle);
        String orderSerialNo = "#" + order.orderSerialNo + "\n";
        bytes = BytesUtil.concat(bytes, orderSerialNo.getBytes(charset));

        String orderPlatform = order.orderPlatform + "\n\n";
        bytes = BytesUtil.concat(bytes, orderPlatform.getBytes(charset));
        // A non-empty self-fetch code adds a centred pick-up-in-store divider.
        if (!TextUtils.isEmpty(order.selfFetchCode)) {
            String dividerTitle = "-到店自提-\n\n";
            bytes = BytesUtil.concat(bytes, dividerTitle.getBytes(charset));
        }
        bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeNormal);

        String orderStoreName = order.storeName + "\n\n";
        bytes = BytesUtil.concat(bytes, orderStoreName.getBytes(charset));

        if (sceneConfig.sceneType != null) {
            // Prints the scene type's display value, not its numeric key.
            String sceneType = sceneConfig.sceneType.value + "\n\n";
            bytes = BytesUtil.concat(bytes, sceneType.getBytes(charset));
        }
        if (order.reprintAfterRefund) {
            String remake = "(售后重打印)\n\n";
            bytes = BytesUtil.concat(bytes, remake.getBytes(charset));
        }
        //订单条码
        if (sceneConfig.printOrderBarcode) {
            byte[] barcode = ESCUtil.barcodeData(order.viewOrderId, 8, 400, 100);
            bytes = BytesUtil.concat(bytes, ESCUtil.rasterImage(barcode));
            // Prints the order id as text under the barcode image.
            String viewOrderId = order.viewOrderId + "\n";
            bytes = BytesUtil.concat(bytes, viewOrderId.getBytes(charset));
        }
        // Returns to normal size and line height so the separator fits one line, then big font is
        // applied again for the info rows if configured.
        bytes = applyBoldStyle(bytes);
        bytes = appendSeparator(bytes);
        bytes = applyBigFont(bytes,sceneConfig);
        bytes = BytesUtil.concat(bytes, ESCUtil.alignLeft);
        //订单信息 订单编号 下单时间...
        String orderBarcode = formatTwoColumns("订单号", order.viewOrderId + "\n");
        bytes = BytesUtil.concat(bytes, orderBarcode.getBytes(charset));

        // The left label depends on whether the order is a booking.
        String expectSentTime = formatTwoColumns(order.booking ? "期望送达时间" : "立即送达 时间", order.expectDeliveryTime + "\n");
        bytes = BytesUtil.concat(bytes, expectSentTime.getBytes(charset));

        String orderTime = formatTwoColumns("下单时间", order.orderTime + "\n");
        bytes = BytesUtil.concat(bytes, orderTime.getBytes(charset));
        bytes = appendSeparator(bytes);

        // Name and phone are printed unconditionally, but the address line only when it is
        // non-empty.
        String receiverName = "收件人：" + user.name + "\n";
        bytes = BytesUtil.concat(bytes, receiverName.getBytes(charset));

        String receiverPhone = "电话：" + user.phone + "\n";
        bytes = BytesUtil.concat(bytes, receiverPhone.getBytes(charset));

        if (!TextUtils.isEmpty(user.address)) {
            String address = "地址：" + user.address + "\n";
            bytes = BytesUtil.concat(bytes, address.getBytes(charset));
        }
        bytes = applyBoldStyle(bytes);
        bytes = appendSeparator(bytes);
        bytes=applyBigFont(bytes,sceneConfig);

        // Bold covers the remark and the changed-info warning, and boldOff follows before the
        // separator.
        bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
        String remark = "备注：" + user.getRemark() + "\n";
        bytes = BytesUtil.concat(bytes, remark.getBytes(charset));
        if (order.hasUserInfoChanged) {
            String modifiedInfoTips = "注意：用户修改信息后重打印，请勿重复备货" + "\n";
            bytes = BytesUtil.concat(bytes, modifiedInfoTips.getBytes(charset));
        }

        bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
        bytes = applyBoldStyle(bytes);
        bytes = appendSeparator(bytes);

        // The invoice block appears only when a title is present. The title and tax number are
        // bold, and the amount is printed at normal weight. No separator follows this block.
        if (!TextUtils.isEmpty(order.invoiceTitle)) {
            bytes=applyBigFont(bytes,sceneConfig);
            bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
            String invoiceTitle = "发票抬头：" + order.invoiceTitle + "\n";
            bytes = BytesUtil.concat(bytes, invoiceTitle.getBytes(charset));
            String invoiceNo = "纳税人识别码：" + order.invoiceTaxNo + "\n";
            bytes = BytesUtil.concat(bytes, invoiceNo.getBytes(charset));
            bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
            String invoiceAmount = "发票金额：" + order.invoiceAmount + "\n";
            bytes = BytesUtil.concat(bytes, invoiceAmount.getBytes(charset));
            bytes = applyBoldStyle(bytes);
        }

        return bytes;
    }

    /**
     * Does nothing for a null config or when big font is off. Otherwise it adds large size and
     * large line height, which stay on until applyBoldStyle or the footer resets them.
     */
    private  byte[] applyBigFont(byte[] bytes, PrintSceneConfig sceneConfig) {
        if(sceneConfig == null){
            return bytes;
        }
        if(sceneConfig.isBigFont()){
            bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeLarge);
            bytes = BytesUtil.concat(bytes, ESCUtil.lineHeightLarge);
        }
        return bytes;
    }

    private byte[] appendSeparator(byte[] bytes) throws Exception{
        // 32 dashes, equal to LINE_WIDTH, so one separator fills one line at normal size.
        String separator = "--------------------------------\n";
        bytes = BytesUtil.concat(bytes, separator.getBytes(charset));
        return bytes;
    }
    /**
     * Adds normal font size and normal line height, undoing applyBigFont; the bold state is left
     * unchanged because it is toggled separately with boldOn and boldOff.
     */
    private  byte[] applyBoldStyle(byte[] bytes) {
        bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeNormal);
        return BytesUtil.concat(bytes, ESCUtil.lineHeightNormal);
    }

    /**
     * Needs goods, config, order and cost. It prints a column heading, then either the privacy
     * tips or each item, then the cost totals. The item numbers in i run across all SKUs, so
     * numbering continues from one SKU to the next.
     */
    private  byte[] appendGoods(byte[] bytes, LegacyPrintMsg printMsg)  throws Exception{
        final Goods goods = printMsg.goods;
        final PrintSceneConfig sceneConfig = printMsg.config;
        final Order order = printMsg.order;
        final Cost cost = printMsg.cost;

        if (goods == null || sceneConfig == null || order == null || cost == null) {
            return bytes;
        }
        bytes = appendSeparator(bytes);

        bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
        String goodsLine =formatThreeColumns("商品   数量","单价","金额\n");
        bytes = BytesUtil.concat(bytes,goodsLine.getBytes(charset));
        bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
        bytes = appendSeparator(bytes);

        int i = 0;
        // In privacy mode no item lines or total weight are printed, only the optional tips text.
        if (sceneConfig.isPrivacyGoods) {
            if(!TextUtils.isEmpty(sceneConfig.privacyGoodsTips)){
                String privacyGoodsTips = sceneConfig.privacyGoodsTips + "\n";
                bytes = BytesUtil.concat(bytes, privacyGoodsTips.getBytes(charset));
            }
        } else {
            for (int index = 0; index < goods.skus.size(); index++) {
                PickSku sku = goods.skus.get(index);
                // Booth headings are printed only for scene key 1 and only when the SKU has a
                // booth name.
                if (!TextUtils.isEmpty(sku.boothName) && (sceneConfig.sceneType.key == 1)) {
                    bytes = applyBigFont(bytes, sceneConfig);
                    bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
                    String boothName = sku.boothName + "\n";
                    bytes = BytesUtil.concat(bytes, boothName.getBytes(charset));
                    bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
                    bytes = applyBoldStyle(bytes);
                }
                bytes = applyBigFont(bytes, sceneConfig);
                for (BoothGood boothGood : sku.boothGoodsList) {
                    bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
                    String name = (++i) + "." + boothGood.name + "\n";
                    bytes = BytesUtil.concat(bytes, name.getBytes(charset));

                    // Joins ERP, UPC and PLU codes with "-", skipping empty ones. For example, erp
                    // "A1", empty upc and pluCode "9" give "A1-9". Nothing is printed when all
                    // three are empty.
                    StringBuilder codeBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(boothGood.erp)) {
                        codeBuilder.append(boothGood.erp);
                    }
                    if (!TextUtils.isEmpty(boothGood.upc)) {
                        if (codeBuilder.length() > 0) {
                            codeBuilder.append("-");
                        }
                        codeBuilder.append(boothGood.upc);
                    }
                    if (!TextUtils.isEmpty(boothGood.pluCode)) {
                        if (codeBuilder.length() > 0) {
                            codeBuilder.append("-");
                        }
                        codeBuilder.append(boothGood.pluCode);
                    }

                    if (codeBuilder.length() > 0) {
                        String skuCode = codeBuilder.toString() + "\n";
                        bytes = BytesUtil.concat(bytes, skuCode.getBytes(charset));
                    }

                    if (!TextUtils.isEmpty(boothGood.label)) {
                        String label = boothGood.label + "\n";
                        bytes = BytesUtil.concat(bytes, label.getBytes(charset));
                    }
                    String goodsName;
                    String goodsCount;
                    // A multi-piece item carries a "[多件]" marker and no "x" before its unit price.
                    // For a single item with count 2 and price 3.50, the row cells are "   x2",
                    // "x3.50" and the total amount.
                    if(boothGood.isMultiGoods()){
                        goodsName = "   x" + boothGood.count + "[多件]";
                        goodsCount = "";
                    }else {
                        goodsName = "   x" + boothGood.count;
                        goodsCount = "x";
                    }
                    String priceLine;
                    // With an original price, the original and selling prices share one row, and
                    // the total moves to a second row with empty left and middle cells.
                    if(!TextUtils.isEmpty(boothGood.originPrice)){
                        priceLine=formatThreeColumns(goodsName,"原"+boothGood.originPrice,"售"+boothGood.price +"\n");
                        bytes = BytesUtil.concat(bytes, priceLine.getBytes(charset));
                        priceLine=formatThreeColumns("","","总"+boothGood.totalAmount +"\n");
                        bytes = BytesUtil.concat(bytes, priceLine.getBytes(charset));
                    }else{
                        priceLine= formatThreeColumns(goodsName,goodsCount+boothGood.price,boothGood.totalAmount +"\n");
                        bytes = BytesUtil.concat(bytes, priceLine.getBytes(charset));
                    }
                    bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
                    // Adds a blank line between items.
                    bytes = BytesUtil.concat(bytes, "\n".getBytes(charset));
                }
                // Restores normal size after each SKU so the next booth heading starts from a
                // known state.
                bytes = applyBoldStyle(bytes);
            }

            if (!TextUtils.isEmpty(goods.totalWeight)) {
                bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
                String totalWeight = "总重量：" + goods.totalWeight + "\n";
                bytes = BytesUtil.concat(bytes, totalWeight.getBytes(charset));
                bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
            }
        }

        bytes = appendSeparator(bytes);
        bytes=applyBigFont(bytes,sceneConfig);

        // Only this goods-total row keeps the big font; applyBoldStyle right after returns the fee
        // rows to normal size.
        String goodsTotalAmount = formatThreeColumns("商品合计",goods.totalQuantity +"",cost.goodsTotalAmount +"\n");
        bytes = BytesUtil.concat(bytes, goodsTotalAmount.getBytes(charset));
        bytes = applyBoldStyle(bytes);
        String deliveryCost = formatTwoColumns("配送费",cost.deliveryCost +"\n");
        bytes = BytesUtil.concat(bytes, deliveryCost.getBytes(charset));

        // The packaging fee row appears only when a fee is set, while the discount row always
        // prints and shows "0.00" when the value is empty.
        if(!TextUtils.isEmpty(cost.packagingCost)){
            String packageCost = formatTwoColumns("包装费",cost.packagingCost +"\n");
            bytes = BytesUtil.concat(bytes, packageCost.getBytes(charset));
        }

        String discountAmount = formatTwoColumns("优惠金额",
                (TextUtils.isEmpty(cost.discountAmount)?"0.00":cost.discountAmount) +"\n");
        bytes = BytesUtil.concat(bytes, discountAmount.getBytes(charset));

        String splitLine = "--------------------------------\n";
        bytes = BytesUtil.concat(bytes, splitLine.getBytes(charset));

        // The paid amount is printed bold and, if configured, large; size and bold are both reset
        // afterwards.
        bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);
        bytes = applyBigFont(bytes, sceneConfig);
        String paidAmount = formatTwoColumns("实付金额",cost.paidAmount +"\n");
        bytes = BytesUtil.concat(bytes, paidAmount.getBytes(charset));
        bytes = applyBoldStyle(bytes);
        bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
        return bytes;
    }

    /**
     * Runs only when the order has an invoicing URL. It centres the output, prints the scan
     * instruction and encodes the URL as a QR code, and centring stays on for the merchant block.
     */
    private  byte[] appendInvoiceQrCode(byte[] bytes, LegacyPrintMsg printMsg)  throws Exception{
        Order order = printMsg.order;
        if (order == null) {
            return bytes;
        }
        // 开票二维码
        if (!TextUtils.isEmpty(order.invoicingUrl)) {
            String invoicingTips = "\n\n";
            bytes = BytesUtil.concat(bytes, invoicingTips.getBytes(charset));
            bytes = BytesUtil.concat(bytes, ESCUtil.alignCenter);
            invoicingTips = "如需开具体电子发票，请使用微信扫描二维码\n\n";
            bytes = BytesUtil.concat(bytes, invoicingTips.getBytes(charset));
            byte[] data = ESCUtil.qrCodeData(order.invoicingUrl, 400, 400);
            bytes = BytesUtil.concat(bytes, ESCUtil.rasterImage(data));
        }
        return bytes;
    }

    /**
     * Skips everything without a merchant. The blank lines and centring are added only when logo,
     * slogan and after-sales URL are all present. Otherwise each element present prints with the
     * alignment left by earlier sections.
     */
    private  byte[] appendMerchantInfo(byte[] bytes, LegacyPrintMsg printMsg)  throws Exception{
        Merchant merchant = printMsg.merchant;
        PrintSceneConfig sceneConfig = printMsg.config;
        if (merchant == null ) {
            return bytes;
        }

        if (!TextUtils.isEmpty(merchant.merchantLogoUrl)
                && !TextUtils.isEmpty(merchant.merchantSlogan)
                && !TextUtils.isEmpty(merchant.afterSalesServiceUrl)) {
            String systemPrintTips = "\n\n";
            bytes = BytesUtil.concat(bytes, systemPrintTips.getBytes(charset));
            bytes = BytesUtil.concat(bytes, ESCUtil.alignCenter);
        }

        // 门店logo
        if (!TextUtils.isEmpty(merchant.merchantLogoUrl)) {
            Bitmap bitmap = loadLogoBitmap(merchant.merchantLogoUrl);
            byte[] temp = ESCUtil.bitmapData(bitmap);
            bytes = BytesUtil.concat(bytes, ESCUtil.rasterImage(temp));
        }

        // 门店宣传语
        if (!TextUtils.isEmpty(merchant.merchantSlogan)) {
            // The slogan alone is printed large and bold, and both styles are reset after it.
            bytes = applyBigFont(bytes, sceneConfig);
            bytes = BytesUtil.concat(bytes, ESCUtil.boldOn);

            String merchantSlogan = merchant.merchantSlogan + "\n\n";
            bytes = BytesUtil.concat(bytes, merchantSlogan.getBytes(charset));

            bytes = BytesUtil.concat(bytes, ESCUtil.boldOff);
            bytes = applyBoldStyle(bytes);
        }

        // 售后服务二维码
        if (!TextUtils.isEmpty(merchant.afterSalesServiceUrl)) {
            byte[] temp = ESCUtil.qrCodeData(merchant.afterSalesServiceUrl, 400, 400);
            bytes = BytesUtil.concat(bytes, ESCUtil.rasterImage(temp));
        }
        return bytes;
    }


    /**
     * Needs both merchant and order. It forces normal size, normal line height and centring,
     * whatever earlier sections left set.
     */
    private  byte[] appendFooter(byte[] bytes, LegacyPrintMsg printMsg)  throws Exception{
        Order order = printMsg.order;
        Merchant merchant = printMsg.merchant;

        if (merchant == null || order == null) {
            return bytes;
        }

        bytes = BytesUtil.concat(bytes, ESCUtil.fontSizeNormal);
        bytes = BytesUtil.concat(bytes, ESCUtil.lineHeightNormal);
        String systemPrintTips = "\n";
        bytes = BytesUtil.concat(bytes, systemPrintTips.getBytes(charset));
        bytes = BytesUtil.concat(bytes, ESCUtil.alignCenter);

        // No newline is added after the slogan, so the end line follows it directly.
        if (!TextUtils.isEmpty(merchant.qnhPropagandaSlogan)) {
            String qnhPropagandaSlogan = merchant.qnhPropagandaSlogan;
            bytes = BytesUtil.concat(bytes, qnhPropagandaSlogan.getBytes(charset));
        }

        // The end line shows the serial number and the app version from SaContext.
        String splitLine = "--#" + order.orderSerialNo + "  完(Android：v" + SaContext.getEffectiveVersionName() + ")--\n";
        bytes = BytesUtil.concat(bytes, splitLine.getBytes(charset));

        // 打印次数
        String printTimes = "打印次数：" + order.printTimes;
        bytes = BytesUtil.concat(bytes, printTimes.getBytes(charset));

        // 结尾走纸
        String tag_3 = "\n\n\n\n\n";
        bytes = BytesUtil.concat(bytes, tag_3.getBytes(charset));
        return bytes;
    }



    /**
     * Fetches the image synchronously with Picasso's get(), which blocks and is refused on the
     * main thread. Any exception is logged and null is returned.
     */
    public Bitmap loadLogoBitmap(String url){
        try {
            return Picasso.with(SaContext.getContext()).load(url).get();
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "printOrderReceipt exception", e);
        }
        return  null;
    }

    /**
     * 两列格式化，右边文字居右
     * @param str 左边的
     * @param total 靠右边的
     */
    public static String formatTwoColumns(String str, String total) {
        // Pads with 32 minus both byte widths. When the two texts together exceed 32 bytes the
        // loop adds nothing, and they are joined with no space between them.
        StringBuilder sb = new StringBuilder();
        int strLen = byteLength(str);
        int totalLen = byteLength(total);

        sb.append(str);// 左边的内容
        // 中间空多少格
        for (int i = 0; i < LINE_WIDTH - strLen - totalLen; i++) {
            sb.append(" ");
        }
        sb.append(total);// 右边内容
        return sb.toString();
    }

    /**
     * 三列格式化，中间文字居中
     * @param str 左边的
     * @param subTotal 中间的
     * @param total 靠右边的
     */
    public static String formatThreeColumns(String str, String subTotal, String total) {
        // Only the first WRAP_WIDTH columns of the left text stay in the row, and the rest is
        // appended after the right cell in 16-column pieces, each ending with a newline. For the
        // heading "商品   数量" (11 bytes), "单价" (4) and "金额\n" (5), the left pad is 20 - 11 - 2 = 7
        // and the right pad is 12 - 2 - 5 = 5, less the one space removed below, which leaves 4.
        StringBuilder sb = new StringBuilder();
        String leftSurplus = "";
        //如果商品名称很长就每16个字符宽度一行来输出
        if(str.length() > findWrapIndex(str, WRAP_WIDTH)){
            leftSurplus = str.substring(findWrapIndex(str, WRAP_WIDTH));
            str = str.substring(0, findWrapIndex(str, WRAP_WIDTH));
        }
        int strLen = byteLength(str);
        int subTotalLen = byteLength(subTotal);
        int totalLen = byteLength(total);

        sb.append(str);// 左边的内容
        // 左边宽度减去左边的有效字符和中间内容的一半
        for (int i = 0; i < LEFT_WIDTH - strLen - subTotalLen/2; i++) {
            sb.append(" ");
        }
        sb.append(subTotal);// 中间内容
        // 右边宽度减去右边的有效字符和中间内容的一半
        for (int i = 0; i < RIGHT_WIDTH - subTotalLen /2 - totalLen; i++) {
            sb.append(" ");
        }
        // When the right padding loop added any spaces, the last one is removed, so the right pad
        // is one space shorter than the count used in the loop.
        if (RIGHT_WIDTH - subTotalLen /2 - totalLen > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(total);// 右边内容
        // Each pass cuts the remainder at the next wrap index until the remainder fits in 16
        // columns. The remainder lines start only after the right cell's own newline.
        while (leftSurplus.length() > 0){
            if (leftSurplus.length() <= findWrapIndex(leftSurplus, WRAP_WIDTH)) {
                sb.append(leftSurplus);
                sb.append("\n");
                break;
            } else {
                sb.append(leftSurplus.substring(0, findWrapIndex(leftSurplus, WRAP_WIDTH)));
                sb.append("\n");
            }
            leftSurplus = leftSurplus.substring(findWrapIndex(leftSurplus, WRAP_WIDTH));
        }
        return sb.toString();
    }


    /**
     * 计算需要切分的位置，汉字按两个字符宽度计算
     */
    private static int findWrapIndex(String content, int n) {
        String subString;
        int count = 0;
        int n2 = 0;
        for (int j = 0; j < content.length(); j++) {
            n2 = j + 1;
            subString = content.substring(j, n2);
            if (subString.matches("[\u4e00-\u9fa5]")) {
                count += 2;
            } else {
                ++count;
            }
            if (count >= n) {
                break;
            }
        }
        return n2;
    }

    /**
     * The GB2312 byte count serves as printed width, one column for ASCII and two for a Chinese
     * character.
     */
    private  static int byteLength(String s) {
        return s.getBytes(Charset.forName("GB2312")).length;
    }
}
