/*
 * Drop-down row model holding display text, a code string and an integer type.
 */
package com.meituan.epassport.base.widgets.dropdown;

public class MobileDropModel implements DropModelInterface {

    private String text;
    private String name;
    private int type;

    /**
     * The code argument is stored in the name field and read back through getCode; getName returns
     * the display text.
     */
    public MobileDropModel(String text, String code, int type) {
        this.text = text;
        this.name = code;
        this.type = type;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getName() {
        return text;
    }

    public String getCode() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
