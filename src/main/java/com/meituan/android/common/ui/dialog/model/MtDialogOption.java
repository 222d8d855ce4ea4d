/*
 * Pairs one option's display text with a mutable checked flag, which the check group reads to draw
 * its check box and writes back when a row is clicked; the one-argument constructor leaves the
 * option unchecked.
 */
package com.meituan.android.common.ui.dialog.model;

public class MtDialogOption {
    private CharSequence text;
    private boolean checked;

    public MtDialogOption(CharSequence text) {
        this.text = text;
    }

    public MtDialogOption(CharSequence text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
