/*
 * One step of a step indicator, made of a title, a step number and a background image. Its
 * drawable and the visibility of the number follow the StepStatus passed to setStatus.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.R;

public class StepItemView extends LinearLayout {
    private TextView titleText;
    private TextView numberText;
    private ImageView stepImage;

    public StepItemView(Context context) {
        this(context, null);
    }

    public StepItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The two-argument inflate attaches the layout directly to this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.epassport_step_item_view, this);
        titleText = findViewById(R.id.step_text);
        numberText = findViewById(R.id.step_number);
        stepImage = findViewById(R.id.step_image);
    }

    /**
     * The title can be set from a string resource or from a literal string.
     */
    public void setText(@StringRes int titleRes) {
        titleText.setText(titleRes);
    }

    public void setText(String titleText) {
        this.titleText.setText(titleText);
    }

    public void setNumberOne() {
        numberText.setText("1");
    }

    public void setNumberTwo() {
        numberText.setText("2");
    }

    public void setNumberThree() {
        numberText.setText("3");
    }

    /**
     * SELECTED tints its drawable with the theme color using SRC_IN, which keeps the drawable's
     * shape and replaces its colors. UNSELECTED and COMPLETED set their drawables without a tint
     * call here. COMPLETED hides the number, so only the completed image shows.
     */
    public void setStatus(StepStatus stepStatus) {
        switch (stepStatus) {
            case SELECTED:
                stepImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epassport_step_view_select_bg));
                stepImage.setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);
                numberText.setVisibility(VISIBLE);
                break;
            case UNSELECTED:
                stepImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epassport_step_view_unselect_bg));
                numberText.setVisibility(VISIBLE);
                break;
            case COMPLETED:
                stepImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.customer_step_complete));
                numberText.setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}
