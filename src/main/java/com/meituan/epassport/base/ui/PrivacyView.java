/*
 * Privacy consent row with a checkbox, a link sentence and an error hint, acting as a state source
 * for a single observer. The page name attribute picks between the theme's right or left link map.
 * Each map entry becomes one clickable link in a sentence that starts with the translated
 * read-and-agree prefix. The state is ENABLED when the view is hidden or the box is checked and
 * DISABLED otherwise. Each check change toggles the error hint and pushes the new state to the
 * observer.
 */
package com.meituan.epassport.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.staterx.IStateObservable;
import com.meituan.epassport.base.staterx.IStateObserver;
import com.meituan.epassport.base.staterx.State;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.Map;

public class PrivacyView extends LinearLayout implements IStateObservable {
    private CheckBox checkBox;
    private TextView privacyText;
    private TextView errorText;
    private IStateObserver stateObserver;
    private Map<String, View.OnClickListener> dynamicTexts;
    /**
     * The value -1 stays only when the view is built without attributes; a layout without the
     * attribute gets 0. The value 1 selects the right-side links and the agreement separator.
     */
    private int pageName = -1;

    public PrivacyView(Context context) {
        super(context);
        init(context, null);
    }

    private void updateSpannableText() {
        if (dynamicTexts == null || dynamicTexts.size() <= 0) {
            // With no links to agree to, the whole view is hidden, which makes getState report
            // ENABLED.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int i = 0;
            for (Map.Entry<String, View.OnClickListener> entry : dynamicTexts.entrySet()) {
                // i counts every entry, including those skipped for an empty text or a null
                // listener, and it decides both the prefix and the trailing separator.
                i++;
                String text = entry.getKey();
                final View.OnClickListener listener = entry.getValue();
                if (!TextUtils.isEmpty(text) && listener != null) {
                    if (i == 1) {
                        builder.append(EpassportTextUtils.translate("ep_sdk_i_have_read_and_agree", "我已阅读并同意 "));
                    }
                    final int start = builder.length();
                    builder.append(text);
                    // Separators go only between entries; for keys "A" and "B" the text reads
                    // prefix + "A" + separator + "B". Entry order follows the map's iteration
                    // order.
                    if (i != dynamicTexts.size()) {
                        builder.append(pageName == 1 ? BizThemeManager.theme.getAgreementSeparator() : BizThemeManager.theme.getSeparator());
                    }
                    final int middleI = i;
                    // For an entry that is not last, the span ends one character before the
                    // builder's current end, so the separator's final character is left out of the
                    // link. The last entry's span runs to the end.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A tap is dropped when LifecycleUtils reports the hosting activity
                            // unavailable, so the listener is not invoked in that case.
                            if (LifecycleUtils.isActivityUnavailable((Activity) getContext())) {
                                return;
                            }
                            listener.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(pageName == 1
                                    ? BizThemeManager.theme.getLinkColor() : BizThemeManager.theme.getLinkColor());
                        }
                    }, start, middleI != dynamicTexts.size() ? builder.length() - 1 :
                            builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }
            if (dynamicTexts.toString().length() > 0) {
                privacyText.setVisibility(VISIBLE);
                // LinkMovementMethod is what routes taps on the text to the ClickableSpan objects.
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                privacyText.setText(builder);
            }
        }
    }

    public PrivacyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PrivacyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyView);
            pageName = typedArray.getInt(R.styleable.PrivacyView_ep_pageName, 0);
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.epassport_privacy_view, this);
        checkBox = findViewById(R.id.cb_privacy_check);
        privacyText = findViewById(R.id.tv_privacy_check_text);
        errorText = findViewById(R.id.tv_privacy_error_msg);

        checkBox.setBackgroundResource(BizThemeManager.theme.getPrivacyButtonBackground());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The error hint is shown exactly while the box is unchecked.
            errorText.setVisibility(isChecked ? GONE : VISIBLE);
            if (stateObserver != null) {
                stateObserver.onStateChanged(getState());
            }
        });
        // The map is read once at construction; setDynamicPrivacyText replaces it and rebuilds the
        // text.
        dynamicTexts = pageName == 1 ? BizThemeManager.theme.getRightLinkListeners()
                : BizThemeManager.theme.getLeftLinkListeners();
        errorText.setText(EpassportTextUtils.translate("ep_sdk_agree_privacy_policy_required", "请先确认同意隐私政策"));
        updateSpannableText();
    }

    @Override
    public void subscribe(IStateObserver observer) {
        // Replaces any earlier observer and reports the current state at once, so the observer
        // does not wait for a check change.
        this.stateObserver = observer;
        stateObserver.onStateChanged(getState());
    }

    @Override
    public State getState() {
        // A hidden view offers nothing to agree to, so it does not hold the flow back.
        if (getVisibility() == GONE) {
            return State.ENABLED;
        }
        return checkBox.isChecked() ? State.ENABLED : State.DISABLED;
    }

    public void setDynamicPrivacyText(Map<String, View.OnClickListener> dynamicTexts) {
        this.dynamicTexts = dynamicTexts;
        updateSpannableText();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

}
