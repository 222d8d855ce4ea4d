/*
 * Shows a full-width dialog docked to the bottom of the screen, with a title bar holding positive
 * and negative buttons above the caller's content. Each setContentView variant puts the content in
 * a frame inside a layout inflated by the constructor, then installs that whole layout. Button
 * clicks go through a Handler: the stored listener message is sent first, then a dismiss message.
 * A one-time pre-draw listener set in onCreate clamps the window height between fractions of the
 * screen height read from styled attributes.
 */
package com.meituan.roodesign.widgets.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.meituan.roodesign.R;
import com.meituan.roodesign.widgets.bottomsheet.widget.BottomSheetTitleBar;

import java.lang.ref.WeakReference;

public class RooBottomSheetDialog extends AppCompatDialog implements DialogInterface {

    // 内容容器与标题栏
    @NonNull
    final LinearLayoutCompat container;
    final BottomSheetTitleBar titleBar;

    // 底部高度
    private final float minHeightPercent;
    private final float maxHeightPercent;
    private static final float DEFAULT_MIN_HEIGHT_PERCENT = 0.4f;
    private static final float DEFAULT_MAX_HEIGHT_PERCENT = 0.8f;

    private CharSequence positiveButtonText;
    private Message positiveButtonMessage;

    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;

    /**
     * Shared by both buttons. It sends a copy of the stored message so that message can be reused
     * on later clicks. With no listener set, only the dismiss is sent, so each button click closes
     * the dialog.
     */
    private final View.OnClickListener buttonClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message m = null;
                    if (v == titleBar.getPositiveButton() && positiveButtonMessage != null) {
                        m = Message.obtain(positiveButtonMessage);
                    } else if (v == titleBar.getNegativeButton() && negativeButtonMessage != null) {
                        m = Message.obtain(negativeButtonMessage);
                    }
                    if (m != null) {
                        m.sendToTarget();
                    }
                    // Post a message so we dismiss after the above handlers are executed
                    handler.obtainMessage(ButtonHandler.MSG_DISMISS, RooBottomSheetDialog.this)
                            .sendToTarget();
                }
            };

    /**
     * The default Handler constructor binds it to the Looper of the thread that builds the dialog.
     * Listener and dismiss messages share this queue, which keeps their order.
     */
    private Handler handler = new ButtonHandler(this);

    public RooBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * A theme of 0 means none was given: the context theme's rooBottomSheetDialogTheme is used if
     * it resolves, otherwise the library's bottom sheet overlay style.
     */
    private static int getThemeResId(@NonNull Context context, int themeId) {
        if (themeId == 0) {
            // Let's determine a theme from the context's theme
            TypedValue typedValue = new TypedValue();
            if (context.getTheme()
                    .resolveAttribute(R.attr.rooBottomSheetDialogTheme, typedValue, true)) {
                themeId = typedValue.resourceId;
            } else {
                themeId = R.style.ThemeOverlay_RooDesign_BottomSheetDialog;
            }
        }
        return themeId;
    }

    public RooBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, getThemeResId(context, theme));

        container = (LinearLayoutCompat) View.inflate(context, R.layout.roo_bottomsheet_layout, null);
        titleBar = container.findViewById(R.id.title_bar);

        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.RooBottomSheetDialog,
                R.attr.rooBottomSheetDialogStyle, 0);
        // With both bases 1, getFraction returns the attribute's fraction unchanged, so 40% reads
        // as 0.4.
        minHeightPercent = typedArray.getFraction(R.styleable.RooBottomSheetDialog_minHeightPercent, 1, 1, DEFAULT_MIN_HEIGHT_PERCENT);
        maxHeightPercent = typedArray.getFraction(R.styleable.RooBottomSheetDialog_maxHeightPercent, 1, 1, DEFAULT_MAX_HEIGHT_PERCENT);
        typedArray.recycle();

        // 隐藏窗口标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected RooBottomSheetDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, 0);

        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private View wrapInBottomSheet(
            int layoutResId, @Nullable View view, @Nullable ViewGroup.LayoutParams params) {
        // Inflating against the container supplies its layout params without attaching. The
        // content goes into the bottom_sheet frame, and the whole container, title bar included,
        // is returned as the dialog content.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, container, false);
        }

        FrameLayout bottomSheet = container.findViewById(R.id.bottom_sheet);
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        return container;
    }

    public View getNegativeButton() {
        return titleBar.getNegativeButton();
    }

    public View getPositiveButton() {
        return titleBar.getPositiveButton();
    }

    public void setNegativeButtonRes(@StringRes int resId, OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * The listener rides as obj on a message whose what is BUTTON_NEGATIVE, so ButtonHandler can
     * call it back with that button id; a null listener clears the message.
     */
    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        negativeButtonText = text;
        titleBar.setNegativeButton(text);
        if (listener != null) {
            negativeButtonMessage = handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, listener);
        } else {
            negativeButtonMessage = null;
        }
    }

    public void setPositiveButtonRes(@StringRes int resId, OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        positiveButtonText = text;
        titleBar.setPositiveButton(text);
        // Same scheme as the negative button, with BUTTON_POSITIVE as what.
        if (listener != null) {
            positiveButtonMessage = handler.obtainMessage(BUTTON_POSITIVE, listener);
        } else {
            positiveButtonMessage = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window dialogWindow = getWindow();

        titleBar.getPositiveButton().setOnClickListener(buttonClickListener);
        titleBar.getNegativeButton().setOnClickListener(buttonClickListener);

        // Docks the window to the bottom edge at full width; the height is left to the pre-draw
        // check below.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM; // 设置对话框所在位置
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // The listener removes itself first, so the height is checked only once. When clamping
        // changes the measured height, the window is resized and returning false cancels this draw
        // so the next pass uses the new size. Example: on a 2000-pixel screen, content measured at
        // 500 becomes 800 and skips a frame, while content at 1000 draws as is.
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                int measuredHeight = container.getMeasuredHeight();

                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                int minHeight = (int) (displayMetrics.heightPixels * minHeightPercent);
                int maxHeight = (int) (displayMetrics.heightPixels * maxHeightPercent);

                int target;
                if (measuredHeight < minHeight) {
                    target = minHeight;
                } else if (measuredHeight > maxHeight) {
                    target = maxHeight;
                } else {
                    target = measuredHeight;
                }
                if (target != measuredHeight && dialogWindow != null) {
                    dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, target);
                }
                return target == measuredHeight;
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(wrapInBottomSheet(layoutResId, null, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInBottomSheet(0, view, params));
    }

    /**
     * Titles go to the custom title bar because the constructor turns off the window's own title.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        titleBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleBar.setTitle(title);
    }


    @Override
    public void show() {
        super.show();
    }


    /**
     * Holds the dialog weakly so queued click messages don't keep it alive; once it is collected,
     * listeners receive a null dialog.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS = 1;

        private WeakReference<DialogInterface> dialogRef;

        ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // DialogInterface button ids are negative, so they never clash with MSG_DISMISS;
            // dismiss messages carry the dialog itself in obj.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }
}
