package com.meituan.msi.api.component.input;

/**
 * The props a page gives an input view (MSIInput), as created and as updated; a prop left out
 * keeps the view's current state.
 */
public class InputParam {
    public String value;
    public String placeholder;
    /** text, number, digit or idcard. */
    public String type;
    public Boolean password;
    public Boolean disabled;
    /** The most characters the input takes; -1 for no limit. */
    public Integer maxLength;
    /** The keyboard's action key: done, go, search, send or next. */
    public String confirmType;
    /** Keeps the keyboard open when the action key is pressed. */
    public Boolean confirmHold;
    public Integer cursor;
    public Integer selectionStart;
    public Integer selectionEnd;
}
