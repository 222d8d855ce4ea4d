/*
 * Collects the computed receipt elements together with the print parameters, the init parameters,
 * and a width and height for the elements as a whole. Elements can be set as a whole list or
 * appended in batches, and reads never see a null list.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@KeepThis
public class CalculateReceiptData<T extends CalculateElement> {

    private List<T> elements;

    private PrintReceiptParams receiptParams;

    /**
     * 初始化参数
     */
    private ReceiptInitParameter initParameter;

    private int width;
    private int height;

    public void addElements(List<T> elements) {
        // A null batch is ignored. The list is created on the first append; if a list was passed
        // to setElements, the batch is added to that caller's list itself.
        if (elements == null) {
            return;
        }
        if (this.elements == null) {
            this.elements = new ArrayList<>();
        }
        this.elements.addAll(elements);
    }

    public List<T> getElements() {
        // Never returns null. With no list yet it returns the shared immutable empty list;
        // otherwise it returns the live internal list, so a caller's changes reach this object.
        return this.elements == null ? Collections.<T>emptyList() : this.elements;
    }

    public ReceiptInitParameter getInitParameter() {
        return initParameter;
    }

    public PrintReceiptParams getReceiptParams() {
        return receiptParams;
    }

    public int getRelativeElementsHeight() {
        return height;
    }

    public int getRelativeElementsWidth() {
        return width;
    }

    public void setElements(List<T> elements) {
        this.elements = elements;
    }

    public void setInitParameter(ReceiptInitParameter initParameter) {
        this.initParameter = initParameter;
    }

    public void setReceiptParams(PrintReceiptParams receiptParams) {
        this.receiptParams = receiptParams;
    }

    public void setRelativeElementsHeight(int height) {
        this.height = height;
    }

    public void setRelativeElementsWidth(int width) {
        this.width = width;
    }
}
