/*
 * Shows an empty-state placeholder: it inflates a layout holding an image and a text into this
 * LinearLayout, sets a default message, and picks the image from DMUtils.isCurrencyStyle();
 * setEmptyText can replace the message later.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.dynamic.R;
import com.dianping.shield.dynamic.utils.DMUtils;

public class DMEmptyView extends LinearLayout {

    ImageView imageView;
    TextView textView;

    public DMEmptyView(Context context) {
        this(context, null);
    }

    public DMEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_empty_view, this);
        imageView = findViewById(R.id.pm_empty_image);
        textView = findViewById(R.id.pm_empty_text);
        textView.setText("您查询的内容为空");
        // The style check runs once, in the constructor, so the image does not follow any later
        // change of style.
        if(DMUtils.isCurrencyStyle()){
            imageView.setImageResource(R.drawable.pic_empty_state_currency);
        }else{
            imageView.setImageResource(R.drawable.pm_dp_empty);
        }
    }

    public void setEmptyText(String text){
        // A null text keeps the current message.
        if(text != null){
            textView.setText(text);
        }
    }
}
