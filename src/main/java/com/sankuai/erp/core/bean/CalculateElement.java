/*
 * Represents one element being laid out on a receipt: an id, optional text or image content, its
 * layout box, and child elements that move with it. translateX and translateY shift the element's
 * layout and each direct child's layout by the same offset. The copy constructor builds new
 * ReceiptText, ReceiptImage and ReceiptLayout objects from the source's, and keeps any that are
 * null as null.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.KeepThis;

import java.util.ArrayList;
import java.util.List;

@KeepThis
public class CalculateElement {

    public String elementId;
    public ReceiptText receiptText;
    public ReceiptImage receiptImage;

    public ReceiptLayout receiptLayout;

    /**
     * 子元素，随本元素一起平移
     */
    public List<CalculateElement> childElements;

    /**
     * 是否为拆分后的字符
     */
    public boolean isSplitPunctuationElement;

    public CalculateElement() {
    }

    public void translateX(int x) {
        // A missing layout is skipped instead of failing, so an element with no layout of its own
        // can still move its children.
        if(null != receiptLayout) {
            receiptLayout.translateX(x);
        }
        // Only one level of children is shifted. Each child's layout moves, but that child's own
        // childElements are not visited, and a child without a layout is skipped.
        if(CollectionsUtil.isNotEmpty(childElements)) {
            for(CalculateElement childElement : childElements) {
                if(null != childElement.receiptLayout) {
                    childElement.receiptLayout.translateX(x);
                }
            }
        }
    }

    public void translateY(int y) {
        if(null != receiptLayout) {
            receiptLayout.translateY(y);
        }
        if(CollectionsUtil.isNotEmpty(childElements)) {
            for(CalculateElement childElement : childElements) {
                if(null != childElement.receiptLayout) {
                    childElement.receiptLayout.translateY(y);
                }
            }
        }
    }

    public CalculateElement(CalculateElement param) {
        this.elementId = param.elementId;
        if (param.receiptText != null) {
            this.receiptText = new ReceiptText(param.receiptText);
        }
        if (param.receiptImage != null) {
            this.receiptImage = new ReceiptImage(param.receiptImage);
        }
        if (param.receiptLayout != null) {
            this.receiptLayout = new ReceiptLayout(param.receiptLayout);
        }
        // The list is new but holds the same child instances. Translating a child of the copy also
        // moves the child seen by the original, and the reverse.
        if (param.childElements != null) {
            this.childElements = new ArrayList<>(param.childElements);
        }
        this.isSplitPunctuationElement = param.isSplitPunctuationElement;
    }

    @Override
    public String toString() {
        return "CalculateElement{" +
                "elementId='" + elementId + '\'' +
                ", receiptText=" + receiptText +
                ", receiptImage=" + receiptImage +
                ", receiptLayout=" + receiptLayout +
                ", childElements=" + childElements +
                ", isSplitPunctuationElement=" + isSplitPunctuationElement +
                '}';
    }
}
