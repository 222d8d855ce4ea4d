/*
 * Minimal DropModelInterface that just holds the row text given at construction.
 */
package com.meituan.epassport.base.widgets.dropdown;

public class BaseDropModel implements DropModelInterface {

    private String text;

    public BaseDropModel(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

}
