/*
 * Button that shows a per-second retry label while a TickerHandler runs and puts its original
 * label back when the ticker completes. onStart disables the button, remembers the original label
 * and formats unableText with the seconds left; onTick keeps the label updated. onComplete
 * notifies the listener and restores the label and enabled colour, but leaves the button disabled
 * until restoreEnabledIfFinished is called. Text colours change only when needThemeColor is set.
 */
package com.meituan.epassport.base.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.ColorInt;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.extra.TickerHandler;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {
    /**
     * A format string with one placeholder for the seconds left. When empty it falls back to the
     * epassport_timer_retry resource at the first start or tick.
     */
    String unableText;
    boolean needThemeColor;
    @ColorInt
    int disabledColor;
    private TickerHandler tickerHandler;
    /**
     * Captured on the first start only, so later starts do not store the countdown label as the
     * original.
     */
    private String originalText;
    private ColorStateList textEnableColors;
    /**
     * Reused for the "time" parameter on each i18n update, and cleared before each put.
     */
    private HashMap timeArgs = new HashMap();
    private OnCompletionListener completionListener;

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
        unableText = a.getString(R.styleable.CountdownButton_ep_unabled_text);
        needThemeColor = a.getBoolean(R.styleable.CountdownButton_ep_needThemeColor, false);
        disabledColor = a.getColor(R.styleable.CountdownButton_ep_unabled_color, getResources().getColor(R.color.epassport_color_grey));
        a.recycle();
    }

    private void applyEnableTextColor() {
        if (!needThemeColor) {
            return;
        }
        if (textEnableColors != null) {
            setTextColor(textEnableColors);
        } else {
            setTextColor(BizThemeManager.theme.getThemeColor());
        }
    }

    private void applyDisabledTextColor() {
        if (!needThemeColor) {
            return;
        }
        setTextColor(disabledColor);
    }

    protected void init() {
        // A colour of 0 is replaced by the grey resource. That covers the one-argument
        // constructor, which never reads attributes, and also a configured fully transparent
        // colour.
        if (disabledColor == 0) {
            disabledColor = getResources().getColor(R.color.epassport_color_grey);
        }
        tickerHandler = new TickerHandler(new TickerHandler.TickerHandlerListener() {
            @Override
            public void onTick(long secondsRemaining) {
                unableText = TextUtils.isEmpty(unableText) ? StringUtils.getAppString(R.string.epassport_timer_retry) : unableText;
                applyDisabledTextColor();
                // With i18n enabled, the translation key is used and the locally formatted text is
                // the fallback. For example, a format of "%ds" with 60 seconds gives "60s".
                if (ParamsManager.INSTANCE.getParams().isI18nEnabled()) {
                    timeArgs.clear();
                    timeArgs.put("time", secondsRemaining);
                    setText(EpassportTextUtils.translateWithParams("ep_sdk_retry_after_seconds_s", timeArgs, String.format(Locale.getDefault(), unableText, secondsRemaining)));
                } else {
                    setText(String.format(Locale.getDefault(), unableText, secondsRemaining));
                }
            }

            @Override
            public void onStart(long secondsRemaining) {
                if (TextUtils.isEmpty(originalText)) {
                    originalText = TextUtils.isEmpty(getText()) ? EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code)) : getText().toString();
                }
                // Nothing in the ticker callbacks re-enables the button. restoreEnabledIfFinished
                // has to be called for that.
                setEnabled(false);
                unableText = TextUtils.isEmpty(unableText) ? StringUtils.getAppString(R.string.epassport_timer_retry) : unableText;
                applyDisabledTextColor();
                if (ParamsManager.INSTANCE.getParams().isI18nEnabled()) {
                    timeArgs.clear();
                    timeArgs.put("time", secondsRemaining);
                    setText(EpassportTextUtils.translateWithParams("ep_sdk_retry_after_seconds_s", timeArgs, String.format(Locale.getDefault(), unableText, secondsRemaining)));
                } else {
                    setText(String.format(Locale.getDefault(), unableText, secondsRemaining));
                }
            }

            @Override
            public void onComplete() {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                setText(originalText);
                applyEnableTextColor();
            }
        });
        applyEnableTextColor();
    }

    public void restoreEnabledIfFinished() {
        // Re-enables the button only once the ticker reports that it has finished and the button
        // is still disabled.
        if (tickerHandler.isFinished()) {
            if (!isEnabled()) {
                setEnabled(true);
            }
        }
    }

    /**
     * The colour is stored in every case, but applied right away only when needThemeColor is set.
     * Otherwise it is used by later enable-colour updates.
     */
    public void setTextEnableColor(int colors) {
        textEnableColors = ColorStateList.valueOf(colors);
        applyEnableTextColor();
    }

    public void setTextEnableColor(ColorStateList colors) {
        textEnableColors = colors;
        applyEnableTextColor();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so init sees the configured disabledColor instead of
        // replacing 0.
        readAttributes(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        init();
    }

    public ColorStateList getTextEnableColors() {
        return textEnableColors;
    }

    public void cancelCountdown() {
        tickerHandler.start();
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Does not repaint by itself. The new setting takes effect on the next colour update.
     */
    public void setNeedThemeColor(boolean needThemeColor) {
        this.needThemeColor = needThemeColor;
    }

    public interface OnCompletionListener {
        void onComplete();
    }
}
