/*
 * Bundles one receipt's print input: the list of elements, the initial receipt parameters, and the
 * PrintReceiptParams that describe how to render and print them. All three are plain get/set
 * properties with no checks and no defaults, so each one stays null until it is set.
 */
package com.sankuai.erp.core.bean;

import java.util.List;

public class PrintReceiptData<T extends PrintElement> {
    private List<T> elements;
    private ReceiptInitParameter receiptInitParameter;
    private PrintReceiptParams printReceiptParams;

    public List<T> getElements() {
        return elements;
    }

    public PrintReceiptParams getPrintReceiptParams() {
        return printReceiptParams;
    }

    public ReceiptInitParameter getReceiptInitParameter() {
        return receiptInitParameter;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up here too.
     */
    public void setElements(List<T> elem) {
        elements = elem;
    }

    public void setPrintReceiptParams(PrintReceiptParams printReceiptParams) {
        this.printReceiptParams = printReceiptParams;
    }

    public void setReceiptInitParameter(ReceiptInitParameter initParameter) {
        receiptInitParameter = initParameter;
    }
}
