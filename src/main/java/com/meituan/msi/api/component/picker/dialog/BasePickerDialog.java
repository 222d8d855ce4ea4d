/*
 * Builds a full-width picker dialog pinned to the bottom of the screen, and gives subclasses
 * helpers to fill it with NumberPicker columns. The constructor inflates the layout and wires the
 * cancel button. Cancelling from the button and cancelling by the system both reach the callback's
 * onCancel. The OK button is looked up but left for subclasses to wire. Results leave the dialog
 * only through the DialogCallback set by setCallback.
 */
package com.meituan.msi.api.component.picker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.meituan.msi.R;
import com.meituan.msi.util.DisplayUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class BasePickerDialog extends Dialog {

    public BasePickerDialog(Activity context) {
        super(context);
        init();
    }

    /**
     * The window attributes are changed after setContentView so the dialog spans the width, fits
     * its content height and sits at the bottom edge.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msi_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);

        cancelButton = findViewById(R.id.msi_picker_cancel);
        okButton = findViewById(R.id.msi_picker_ok);

        // cancel() fires the cancel listener below, so the button shares one path to onCancel with
        // system-driven cancellation.
        cancelButton.setOnClickListener(v -> cancel());

        setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    /**
     * A missing or JSON null element becomes the text "null", so the result keeps the list's
     * length and order.
     */
    protected static String[] toStringArray(List<JsonElement> list) {
        String[] ls = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            JsonElement element = list.get(i);
            if (element == null || element.isJsonNull()) {
                ls[i] = "null";
            } else {
                ls[i] = list.get(i).getAsString();
            }
        }
        return ls;
    }

    /**
     * Clears earlier columns first, so a second call replaces the row instead of appending to it.
     * For count 3 the row is picker, gap, picker, gap, picker, because no gap follows the last
     * column. A count of zero gives an empty array and an empty row.
     */
    protected NumberPicker[] createPickers(int count, String separator) {
        LinearLayout pickers = (LinearLayout) findViewById(R.id.msi_ll_pickers);
        pickers.removeAllViews();
        NumberPicker[] pickerList = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            NumberPicker picker = new NumberPicker(getContext());
            // Keeps the picker's inner text field from taking focus, so values change by scrolling
            // rather than typing.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            pickers.addView(picker, layoutParams);

            if (i != count - 1) {
                // With no separator text, a fixed 5 dp Space serves as the gap.
                if (TextUtils.isEmpty(separator)) {
                    View space = new Space(getContext());
                    pickers.addView(space, new LinearLayout.LayoutParams(
                            DisplayUtil.dpToPxRounded(5),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(18); // sp
                    textView.setTextColor(Color.BLACK);
                    textView.setText(separator);
                    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    pickers.addView(textView, textViewLayoutParams);
                }
            }

            removeInputFilter(picker);

            setDividerColor(picker, getContext().getResources().getColor(R.color.msi_picker_divider));
            pickerList[i] = picker;
        }

        return pickerList;
    }

    /**
     * Reads NumberPicker's private mInputText field and gives its EditText an empty filter list.
     * Any reflection failure is printed and ignored, and the picker stays as it was.
     */
    protected void removeInputFilter(NumberPicker picker) {
        if (picker == null) {
            return;
        }
        try {
            Field inputText = NumberPicker.class.getDeclaredField("mInputText");
            inputText.setAccessible(true);
            EditText textView = (EditText) inputText.get(picker);
            InputFilter[] inputFilters = new InputFilter[0];
            textView.setFilters(inputFilters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for mSelectionDivider among NumberPicker's declared fields and replaces it with a
     * solid drawable of the given color. If the field is absent nothing changes, and a failed set
     * is printed and ignored.
     */
    protected void setDividerColor(NumberPicker picker, int color) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Null until setCallback is called; each use checks for null, so the dialog runs without a
     * listener.
     */
    protected BasePickerDialog.DialogCallback callback;
    protected View cancelButton;
    protected View okButton;

    public interface DialogCallback {
        void onConfirm(Map<String, Object> map);

        void onChange(Map<String, Object> map);

        void onCancel();
    }
}
