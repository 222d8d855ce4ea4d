/*
 * Shows a centered tips dialog with an optional icon, image, title, message and one button,
 * configured through chained setters. An instance is obtained only through create. The constructor
 * inflates the layout and caches its views, so setters may be called before show. The window width
 * is applied in onCreate, which runs when the dialog is first shown. The button hands the dialog
 * itself to a TipsDialog.OnClickListener. It does not dismiss on its own, so closing the dialog is
 * left to that listener.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.meituan.epassport.base.utils.DensityUtil;

public class TipsDialog extends Dialog {

    /**
     * Kept for measuring the screen width when the window is sized.
     */
    private Activity activity;

    private ImageView icon;

    private TextView titleView;

    private TextView tipsView;

    private TextView button;
    private ImageView imageView;

    private TipsDialog(@NonNull Activity context) {
        super(context, R.style.TipsDialog);
        this.activity = context;
        View parentView = initViews();
        setContentView(parentView);
    }

    /**
     * Sets the width to the screen width minus 100dp, leaving about 50dp on each side. Example: a
     * 1080px screen at density 3 gives 1080 - 300 = 780px. The height wraps the content.
     */
    private void initWindow() {
        Window window = getWindow();
        // getWindow can be null, in which case the default window size is kept.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int margin = DensityUtil.dip2px(getContext(), 100.0F);
        int dialogWidth = screenWidth - margin;
        window.setLayout(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    public static TipsDialog create(@NonNull Activity context) {
        return new TipsDialog(context);
    }

    @NonNull
    private View initViews() {
        // Inflated with no parent because a Dialog content view has none yet. Root layout params
        // from the XML are therefore not applied.
        View parentView = LayoutInflater.from(getContext())
                .inflate(
                        R.layout.epassport_dialog_tips,
                        null
                );
        icon = parentView.findViewById(R.id.icon);
        titleView = parentView.findViewById(R.id.title);
        tipsView = parentView.findViewById(R.id.tips);
        button = parentView.findViewById(R.id.btn);
        imageView = parentView.findViewById(R.id.image_view);
        return parentView;
    }

    @NonNull
    public TipsDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        return this;
    }

    public TipsDialog setButtonResText(@StringRes int resString, @NonNull OnClickListener buttonListener) {
        if (button != null) {
            button.setText(resString);
            // The clicked View is dropped and the dialog is passed to the listener instead.
            button.setOnClickListener(__ -> this.onButtonClick(buttonListener, __));
        }
        return this;
    }

    public TipsDialog setButtonText(String text, @NonNull OnClickListener buttonListener) {
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(__ -> this.onTextButtonClick(buttonListener, __));
        }
        return this;
    }

    public TipsDialog setIconBackground(@DrawableRes int resId) {
        // A zero resource id is ignored, so the icon keeps its current state.
        if (icon == null || resId == 0) {
            return this;
        }
        icon.setBackgroundResource(resId);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Unlike setIconBackground, this does not screen out a zero id; the image is still made
     * visible.
     */
    public TipsDialog setImage(@DrawableRes int resId) {
        if (imageView == null) {
            return this;
        }
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public TipsDialog setTipsRes(@StringRes int resId) {
        if (tipsView != null) {
            tipsView.setText(resId);
        }
        return this;
    }

    public TipsDialog setTips(@NonNull CharSequence tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
        }
        return this;
    }

    public TipsDialog setTipsText(String tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizing happens here rather than in the constructor because the window layout is set up
        // once the dialog is created.
        initWindow();
    }

    public TipsDialog setTipsGravity(int intValue) {
        if (tipsView != null) {
            tipsView.setGravity(intValue);
        }
        return this;
    }

    public TipsDialog setTitleText(String s) {
        if (titleView != null) {
            titleView.setText(s);
        }
        return this;
    }

    public TipsDialog setTitleRes(@StringRes int resText) {
        if (titleView != null) {
            titleView.setText(resText);
        }
        return this;
    }

    private void onTextButtonClick(OnClickListener buttonListener, View __) {
        buttonListener.onClick(this);
    }

    private void onButtonClick(@NonNull OnClickListener buttonListener, View __) {
        buttonListener.onClick(this);
    }

    public interface OnClickListener {

        void onClick(TipsDialog dialog);

    }
}
