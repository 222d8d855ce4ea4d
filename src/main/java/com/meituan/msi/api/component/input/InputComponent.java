/*
 * Contract for an input widget that the page layer reads and drives: text value, cursor and
 * selection, focus, read-only state, keyboard visibility and height, and a confirm action;
 * MSIBaseInput implements it.
 */
package com.meituan.msi.api.component.input;

public interface InputComponent {

    boolean isReadOnly();

    boolean isKeyboardVisible();

    void confirm();

    void setSelectionRange(int start, int end);

    boolean getConfirm();

    int getCursor();

    int getInputHeight();

    char getLastKeyCode();

    String getType();

    String getValue();

    boolean hasFocus();

    String getViewId();

    @Deprecated
    void setCursor(int cur);

    void reset();

    int getKeyboardHeight();

    void setFocusListener(InputFocusListener listener);

    void setValue(String text);
}
