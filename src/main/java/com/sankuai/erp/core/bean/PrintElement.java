/*
 * Describes one node of a printable element tree, with optional text, image and layout parts and a
 * list of child elements. The three setters write a style value into this node and then recurse
 * into every child, so one call restyles a whole subtree.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.KeepThis;

import java.util.List;

/**
 * Project 基本元素信息
 */
@KeepThis
public class PrintElement {

    /**
     * 元素ID
     */
    public String elementId;

    /**
     * 文本信息
     */
    public ReceiptText receiptText;

    /**
     * 图片信息
     */
    public ReceiptImage receiptImage;

    /**
     * 元素布局信息
     */
    public ReceiptLayout receiptLayout;

    /**
     * 元素包含的子元素
     */
    public List<PrintElement> childElements;

    /**
     * Writes to whichever of text and image are non-null; the recursion has no cycle check, so
     * childElements must form a tree.
     */
    public void setColor(boolean val) {
        if (receiptText != null) {
            receiptText.color = val;
        }
        if (receiptImage != null) {
            receiptImage.color = val;
        }
        if (CollectionsUtil.isNotEmpty(childElements)) {
            for (PrintElement child : childElements) {
                child.setColor(val);
            }
        }
    }

    public void setEnumColor(int val) {
        if (receiptText != null) {
            receiptText.enumColor = val;
        }
        if (receiptImage != null) {
            receiptImage.enumColor = val;
        }
        if (CollectionsUtil.isNotEmpty(childElements)) {
            for (PrintElement child : childElements) {
                child.setEnumColor(val);
            }
        }
    }

    /**
     * Only receiptText gets the flag; receiptImage is left unchanged.
     */
    public void setReverse(boolean val) {
        if (receiptText != null) {
            receiptText.reverse = val;
        }
        if (CollectionsUtil.isNotEmpty(childElements)) {
            for (PrintElement child : childElements) {
                child.setReverse(val);
            }
        }
    }

    /**
     * Prints children through their own toString, so the output grows with the whole subtree.
     */
    @Override
    public String toString() {
        return "PrintElement{" +
                "elementId='" + elementId + '\'' +
                ", receiptText=" + receiptText +
                ", receiptImage=" + receiptImage +
                ", receiptLayout=" + receiptLayout +
                ", childElements=" + childElements +
                '}';
    }
}
