/*
 * Supplies the text that EPassportDropDownAdapter shows for each drop-down row.
 */
package com.meituan.epassport.base.widgets.dropdown;

public interface DropModelInterface {
    String getText();
}
