/*
 * Mutable holder of public fields that describe one dialog: behaviour flags, text and resource
 * content, an optional custom view, sizes, window placement and a list of buttons, with
 * ButtonModel describing a single button.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;

import com.meituan.epassport.base.R;

import java.util.List;

public class DialogParams {

    public @interface DialogGravity {
    }

    /**
     * Dialogs can be cancelled by back and by touching outside unless these defaults are switched
     * off.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean showDivider = true;
    public CharSequence content;
    public List<ButtonModel> buttons;
    public ButtonModel confirmButton;
    public int width;
    public int height;

    public int iconRes;
    public String title;
    public String message;
    public int titleRes;
    public int messageRes;
    public int contentTextSize;
    public int contentColor;
    public View customView;
    public int customViewRes;
    public int paddingTop;
    public int paddingBottom;
    public int minHeight;
    public int maxHeight;

    public int gravity = Gravity.CENTER;
    public int windowType = 1002;
    /**
     * Each DialogParams gets its own ScrollingMovementMethod instance.
     */
    public MovementMethod movementMethod = new ScrollingMovementMethod();

    /**
     * These hold color-selector resource ids, not resolved color values.
     */
    public int normalButtonBackground = R.color.basedialog_btn_style_normal_selector;
    public int highlightButtonBackground = R.color.basedialog_btn_style_highlight_selector;


    public static class ButtonModel {
        public String text;
        public int textColor;
        public int id;
        public String label;
        /**
         * Package-private, so code outside this package reaches it only through the accessors
         * below.
         */
        BaseDialog.OnButtonClickListener clickListener;

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }

        public BaseDialog.OnButtonClickListener getClickListener() {
            return clickListener;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setClickListener(BaseDialog.OnButtonClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * id and label have setters but no getters; read them through the public fields.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }
}
