/*
 * Shows a configurable modal dialog hosted as a fragment. A Builder collects settings into one
 * DialogParams object, and create hands that object to a new dialog. showDialog adds the fragment
 * to the nearest FragmentActivity. onCreateView then binds the title, content, custom view and
 * buttons in a fixed order, and onStart sizes the window and root view. A one-shot layout listener
 * may clamp tall centered dialogs to a fixed height. onDetach clears the view references and
 * params, so the dialog cannot rebuild its views without a new params object.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/*  
   BaseDialog 为自定义Dialog，参数由 DialogParams 承载，通过 Builder 构建并调用 showDialog 显示。
*/
public class BaseDialog extends DialogFragment implements IExclusiveDialog {
    /**
     * Width styles passed to setWidthStyle and stored in params.windowType; onStart and the layout
     * listener in onCreateView compare against these exact values, and any other value falls to
     * the 270dp default branch.
     */
    public static final int STYLE_SCREEN_MARGIN_50 = 1001;
    public static final int STYLE_FIXED_WIDTH = 1002;
    public static final int STYLE_FULL_TRANSPARENT = 1003;
    public static final int STYLE_SCREEN_MARGIN_105 = 1004;

    private RelativeLayout topPanel;
    private TextView titleView;
    private TextView subtitleView;
    private TextView contentView;
    private ViewGroup contentPanel;
    private ViewStub buttonPanelStub;

    private LinearLayout parentPanel;

    /**
     * Set only by Builder.create and cleared in onDetach; every bind method reads it without a
     * null check, so onCreateView guards it once before calling them.
     */
    protected DialogParams params;

    private Button neutralButton;
    private Button negativeButton;
    private Button positiveButton;
    private View dividerView;
    private View scrollIndicatorDown;
    private LinearLayout verticalButtonLayout;
    private NestedScrollView buttonScrollView;

    private View rootView;

    private OnDialogDismissListener dismissListener;
    private OnDialogShowingCompleteListener showingCompleteListener;

    private DisplayMetrics displayMetrics;

    /**
     * Stored and returned for the exclusive-dialog interface; nothing in this class reads it to
     * decide display order.
     */
    private DialogPriority priority = DialogPriority.NORMAL;

    public BaseDialog() {
        // setStyle must run before the framework builds the dialog, so it is called in the
        // constructor to drop the window title and apply the dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    /**
     * Walks base contexts until it finds a FragmentActivity, so a themed or other wrapper around
     * an activity still works. If none is found it returns the first context that is not a
     * ContextWrapper, for example the base of an Application; showDialog's cast then fails and the
     * exception is swallowed there.
     */
    private Context unwrapFragmentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Subclass hook, used only when params has neither a custom view nor a custom layout resource;
     * returning null adds nothing to the content panel.
     */
    protected View createCustomView(ViewGroup parent) {
        return null;
    }

    public void setOnDialogDismissListener(@Nullable final OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnDialogShowingCompleteListener(@Nullable final OnDialogShowingCompleteListener showingCompleteListener) {
        this.showingCompleteListener = showingCompleteListener;
    }

    // 支持 DialogInterface 的按钮常量，也支持按添加顺序的下标
    public Button getButton(int index) {
        // The DialogInterface constants are negative, so they cannot clash with the 0, 1 and 2
        // position indexes checked below.
        if (index == DialogInterface.BUTTON_NEUTRAL) {
            return neutralButton;
        } else if (index == DialogInterface.BUTTON_NEGATIVE) {
            return negativeButton;
        } else if (index == DialogInterface.BUTTON_POSITIVE) {
            return positiveButton;
        } else if (index == 0) {
            return positiveButton;
        } else if (index == 1) {
            return negativeButton;
        } else if (index == 2) {
            return neutralButton;
        } else {
            // Positions past the three fixed buttons read the vertical layout child at twice the
            // index, for example index 4 reads child 8. setupButtons adds a divider view before
            // each extra button, so buttons and dividers alternate.
            return (Button) verticalButtonLayout.getChildAt(index * 2);
        }
    }

    /**
     * Dismisses before calling the listener, so the listener runs while the dialog is already
     * being removed. The dismiss happens only when params.showDivider is true, which
     * setDismissOnButtonClick sets.
     */
    private void handleButtonClick(DialogParams.ButtonModel buttonModel) {
        if (params.showDivider) {
            dismissAllowingStateLoss();
        }
        if (buttonModel.clickListener != null) {
            buttonModel.clickListener.onButtonClick(this);
        }
    }

    /**
     * The style code comes from ButtonModel.textColor, the int given as color to addButtonRes or
     * addButtonText. Code 0 gives plain text in the normal color, 1 gives bold text in the
     * highlight color, and 2 keeps the inflated look. Any other value throws.
     */
    private void applyButtonStyle(Button button, int buttonStyle) {
        // A detached fragment has no activity to resolve colors against, so the button is left
        // unstyled.
        if (getActivity() == null) {
            return;
        }
        switch (buttonStyle) {
            case 0:
                button.getPaint().setFakeBoldText(false);
                button.setTextColor(ContextCompat.getColor(getActivity(), params.normalButtonBackground));
                break;
            case 1:
                button.getPaint().setFakeBoldText(true);
                button.setTextColor(ContextCompat.getColor(getActivity(), params.highlightButtonBackground));
                break;
            case 2:
                break;
            default:
                throw new IllegalArgumentException("Button style does not exist");
        }
    }

    /**
     * Must run after bindTitle, bindContent and setupCustomView, because it reads the resolved
     * text and the content panel's child count. setupCustomView adds a child, so a count of one
     * means no custom view was added.
     */
    private void adjustTextLayout() {
        if (!TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.content) && contentPanel.getChildCount() == 1) {
            // getLineCount is only valid after the text is laid out, so the check is posted to the
            // view's queue.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after the dialog is gone, and getResources would then
                    // fail, so it exits when the fragment is no longer added.
                    if (!isAdded()) {
                        return;
                    }
                    // A one-line title gets a fixed 80dp centered header. A wrapped title keeps
                    // its natural height with 20dp padding on all sides.
                    if (titleView.getLineCount() == 1) {
                        topPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_80)));
                        topPanel.setPadding(0, 0, 0, 0);
                        topPanel.setGravity(Gravity.CENTER);
                    } else {
                        topPanel.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20));
                    }
                }
            });
        }
        // Content with no title follows the same rule as the title-only case, but applies it to
        // the content view.
        if (!TextUtils.isEmpty(params.content) && TextUtils.isEmpty(params.title)) {
            if (contentPanel.getChildCount() == 1) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (contentView.getLineCount() == 1) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_80));
                            layoutParams.gravity = Gravity.CENTER;
                            contentView.setLayoutParams(layoutParams);
                            contentView.setPadding(0, 0, 0, 0);
                            contentView.setGravity(Gravity.CENTER);
                        } else {
                            // For wrapped content, vertical margins are zeroed and replaced with
                            // 20dp top and bottom padding. This overrides the padding set by
                            // bindContent.
                            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                            textParams.setMargins(textParams.leftMargin, 0, textParams.rightMargin, 0);
                            contentView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_20), 0,
                                    getResources().getDimensionPixelOffset(R.dimen.dp_20));
                        }
                    }
                });
            } else {
                // With a custom view below the content, only a 20dp top padding is set, again
                // replacing bindContent's padding.
                contentView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_20), 0, 0);
            }
        }
    }

    /**
     * Buttons are mapped in add order: the first model goes to the positive button, the second to
     * the negative and the third to the neutral. A zero count never reaches here because
     * initButtonPanel returns first. A null model at any position stops the whole setup at that
     * point.
     */
    private void setupButtons() {
        int whichButtons = params.buttons.size();
        switch (whichButtons) {
            case 1:
                buttonPanelStub.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                // With one button there is nothing to separate, so the divider is hidden.
                dividerView.setVisibility(View.GONE);

                final DialogParams.ButtonModel confirmButton = params.buttons.get(0);
                if (confirmButton == null) {
                    return;
                }
                // A nonzero resource id wins over a text label. The resolved string is written
                // back into the shared model.
                if (confirmButton.id != 0) {
                    confirmButton.label = getText(confirmButton.id).toString();
                }
                positiveButton.setText(confirmButton.label);
                applyButtonStyle(positiveButton, confirmButton.textColor);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(confirmButton);
                    }
                });
                break;

            case 2:
                buttonPanelStub.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);

                final DialogParams.ButtonModel leftButton = params.buttons.get(0);
                if (leftButton == null) {
                    return;
                }
                if (leftButton.id != 0) {
                    leftButton.label = getText(leftButton.id).toString();
                }
                positiveButton.setText(leftButton.label);
                applyButtonStyle(positiveButton, leftButton.textColor);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(leftButton);
                    }
                });
                final DialogParams.ButtonModel rightButton = params.buttons.get(1);
                if (rightButton == null) {
                    return;
                }
                if (rightButton.id != 0) {
                    rightButton.label = getText(rightButton.id).toString();
                }
                negativeButton.setText(rightButton.label);
                applyButtonStyle(negativeButton, rightButton.textColor);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(rightButton);
                    }
                });
                break;

            // Three or more buttons use the vertical panel chosen in initButtonPanel. Each button
            // after the third is built in code and appended below the fixed three.
            default:
                buttonPanelStub.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                neutralButton.setVisibility(View.VISIBLE);

                final DialogParams.ButtonModel button1 = params.buttons.get(0);
                if (button1 == null) {
                    return;
                }
                if (button1.id != 0) {
                    button1.label = getText(button1.id).toString();
                }
                positiveButton.setText(button1.label);
                applyButtonStyle(positiveButton, button1.textColor);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(button1);
                    }
                });

                final DialogParams.ButtonModel button2 = params.buttons.get(1);
                if (button2 == null) {
                    return;
                }
                if (button2.id != 0) {
                    button2.label = getText(button2.id).toString();
                }
                negativeButton.setText(button2.label);
                applyButtonStyle(negativeButton, button2.textColor);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(button2);
                    }
                });

                final DialogParams.ButtonModel button3 = params.buttons.get(2);
                if (button3 == null) {
                    return;
                }
                if (button3.id != 0) {
                    button3.label = getText(button3.id).toString();
                }
                neutralButton.setText(button3.label);
                applyButtonStyle(neutralButton, button3.textColor);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(button3);
                    }
                });

                if (params.buttons.size() <= 3) {
                    return;
                }
                // The button layout is taken out of the scroll view while the extra buttons are
                // appended, then put back at the end of the loop.
                buttonScrollView.removeView(verticalButtonLayout);
                for (int index = 3; index < params.buttons.size(); index++) {
                    final DialogParams.ButtonModel buttonModel = params.buttons.get(index);
                    if (buttonModel == null) {
                        return;
                    }
                    // Inside the loop, this stops adding buttons once the fragment is no longer
                    // attached, since the later views need the activity and resources.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // Each extra button is preceded by a 0.5dp divider. getButton's index
                    // arithmetic depends on this pairing.
                    View viewDivider = new View(getActivity());
                    viewDivider.setBackground(ContextCompat.getDrawable(getActivity(), R.color.color_E5E5E5));
                    viewDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_0_5)));
                    verticalButtonLayout.addView(viewDivider);
                    // Extra buttons are 50dp tall with 16sp centered text and no background.
                    // applyButtonStyle then sets their weight and color like the fixed buttons.
                    Button button = new Button(getContext());
                    button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_50)));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    button.setGravity(Gravity.CENTER);
                    if (buttonModel.id != 0) {
                        buttonModel.label = getText(buttonModel.id).toString();
                    }
                    button.setText(buttonModel.label);
                    button.setBackground(null);
                    applyButtonStyle(button, buttonModel.textColor);
                    verticalButtonLayout.addView(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleButtonClick(buttonModel);
                        }
                    });
                }
                buttonScrollView.addView(verticalButtonLayout);
                break;
        }
    }

    /**
     * A ViewStub's layout must be set before its single inflate call, so the vertical or
     * horizontal panel is chosen first: more than two buttons selects the vertical one.
     */
    private void initButtonPanel() {
        if (params.buttons != null && params.buttons.size() > 2) {
            buttonPanelStub.setLayoutResource(R.layout.buttonpanel_vertical_basedialog);
        } else {
            buttonPanelStub.setLayoutResource(R.layout.buttonpanel_horizontal_basedialog);
        }
        View buttonPanel = buttonPanelStub.inflate();
        neutralButton = buttonPanel.findViewById(R.id.button_neutral);
        negativeButton = buttonPanel.findViewById(R.id.button_negative);
        positiveButton = buttonPanel.findViewById(R.id.button_positive);
        dividerView = buttonPanel.findViewById(R.id.view_divider);
        verticalButtonLayout = buttonPanel.findViewById(R.id.linearlayout_button_vertical);
        buttonScrollView = buttonPanel.findViewById(R.id.nestedScrollview_button);

        // After inflation, setVisibility on the stub is forwarded to the inflated panel, so an
        // empty or null button list hides the panel and the scroll indicator.
        if (params.buttons == null || params.buttons.size() == 0) {
            buttonPanelStub.setVisibility(View.GONE);
            scrollIndicatorDown.setVisibility(View.GONE);
            return;
        }

        scrollIndicatorDown.setVisibility(View.VISIBLE);
        setupButtons();
    }

    /**
     * Applies the content settings in order: text, gravity, line spacing, then padding.
     * adjustTextLayout may later replace the padding.
     */
    private void bindContent() {
        // contentTextSize holds the string resource from setContentRes. When nonzero it replaces
        // any text from setContent or setContentText.
        if (params.contentTextSize != 0) {
            params.content = getText(params.contentTextSize).toString();
        }
        if (!TextUtils.isEmpty(params.content)) {
            contentView.setText(params.content);
            contentView.setMovementMethod(params.movementMethod);
        } else {
            contentView.setVisibility(View.GONE);
        }
        // contentColor holds the value from setContentGravity. Zero falls back to centered text.
        if (params.contentColor != 0) {
            contentView.setGravity(params.contentColor);
        } else {
            contentView.setGravity(Gravity.CENTER);
        }
        // minHeight holds the value from setLineSpacing and is added as extra pixels between lines
        // with a multiplier of 1.
        if (params.minHeight != 0) {
            contentView.setLineSpacing(params.minHeight, 1.0f);
        }
        // Padding is taken in pixels in left, top, right, bottom order from paddingBottom,
        // maxHeight, iconRes and paddingTop. These are the fields filled by setContentPaddingLeft,
        // Top, Right and Bottom.
        contentView.setPadding(params.paddingBottom, params.maxHeight, params.iconRes, params.paddingTop);
    }

    private void setupCustomView() {
        // A layout resource takes priority over a view passed to setCustomView. It is inflated
        // without attaching so that addView below controls where it goes.
        if (params.customViewRes != 0) {
            params.customView = LayoutInflater.from(getActivity()).inflate(params.customViewRes, contentPanel, false);
        }

        if (params.customView != null) {
            // addView throws if the view already has a parent, for example when the same params
            // are bound again. The view is therefore removed from this panel and from any other
            // parent first.
            contentPanel.removeView(params.customView);
            if (params.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.customView.getParent()).removeView(params.customView);
            }
            contentPanel.addView(params.customView);
            // Removes the content text's bottom margin so the custom view sits directly beneath
            // it. The cast requires the content view's parent to be a LinearLayout.
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            messageParams.setMargins(messageParams.leftMargin, messageParams.topMargin, messageParams.rightMargin, 0);
        } else {
            View view = createCustomView(contentPanel);
            if (view != null) {
                contentPanel.removeView(view);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                contentPanel.addView(view);
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                messageParams.setMargins(messageParams.leftMargin, messageParams.topMargin, messageParams.rightMargin, 0);
            }
        }
    }

    /**
     * Resource ids override plain strings for both the title and the subtitle. The header panel is
     * hidden only when both end up empty.
     */
    private void bindTitle() {
        if (params.titleRes != 0) {
            params.title = getText(params.titleRes).toString();
        }
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(params.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // messageRes is filled by Builder.setButtonStyle and is shown as the subtitle text.
        if (params.messageRes != 0) {
            params.message = getText(params.messageRes).toString();
        }
        if (!TextUtils.isEmpty(params.message)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(params.message);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.message)) {
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the dialog with the tag "dialog". commitAllowingStateLoss lets this succeed after the
     * activity has saved its state. A finishing activity is skipped. Any exception, including a
     * failed cast when no FragmentActivity is found, is ignored, so the dialog simply does not
     * appear.
     */
    public void showDialog(@NonNull final Context context) {
        try {
            FragmentActivity activity = (FragmentActivity) unwrapFragmentActivity(context);
            if (activity != null && !activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction().add(BaseDialog.this, "dialog").commitAllowingStateLoss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Dismissing a fragment that is not attached, or after state is saved, can throw. Both dismiss
     * paths log the exception instead of crashing.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logException("BaseDialog dismiss fail", e);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.logException("BaseDialog dismissAllowingStateLoss fail", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without attaching to the container; the dialog window becomes its
        // parent, which later code treats as a FrameLayout.
        rootView = inflater.inflate(R.layout.epassport_basedialog_base_dialog, container, false);
        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitle);
        contentView = rootView.findViewById(R.id.content);

        topPanel = (RelativeLayout) rootView.findViewById(R.id.topPanel);
        contentPanel = (ViewGroup) rootView.findViewById(R.id.contentPanel);
        buttonPanelStub = rootView.findViewById(R.id.buttonPanel);
        scrollIndicatorDown = rootView.findViewById(R.id.scrollIndicatorDown);
        parentPanel = rootView.findViewById(R.id.parentPanel);
        //Params由Builder的create方法设置，这里做最终的防护
        if (params == null) {
            // Dismissal is posted rather than run at once, so it happens outside the fragment
            // transaction that is creating this view. Nothing here saves params into the
            // fragment's state, so a dialog recreated by the framework reaches this branch and
            // closes itself.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            });
            return rootView;
        }
        // The order matters: adjustTextLayout relies on the text, the custom view and the button
        // panel already being in place.
        bindTitle();
        bindContent();
        setupCustomView();
        initButtonPanel();
        adjustTextLayout();
        // params.width holds the drawable from setBackgroundRes. Zero uses the default dialog
        // background.
        if (params.width != 0) {
            parentPanel.setBackgroundResource(params.width);
        } else {
            parentPanel.setBackgroundResource(R.drawable.epassport_biz_bg_base_dialog);
        }
        // Outside-touch cancelling is set on the Dialog itself, while setCancelable goes through
        // the fragment so back-press handling follows it.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        }
        setCancelable(params.cancelable);
        // Runs once after the first layout, when the measured height of the root view is known.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the resizing below cannot trigger another
                // pass of this check.
                v.removeOnLayoutChangeListener(this);

                int viewHeight = rootView.getMeasuredHeight();
                //STYLE_FIXED_WIDTH 和 STYLE_SCREEN_MARGIN_50 在重新绘制后获取高度，如果高度大于387dp 则重新定宽定高
                int flagFixWidth = (params.windowType == STYLE_FIXED_WIDTH || params.windowType == STYLE_SCREEN_MARGIN_50) ? 1 : 0;
                // displayMetrics is created in onStart. Until then, or after detaching, there are
                // no screen sizes to compute with, so the check is skipped.
                if (!isAdded() || displayMetrics == null) {
                    return;
                }
                // Only centered dialogs in the fixed-width or 50dp-margin styles taller than 387dp
                // are clamped. Bottom-gravity dialogs and other styles keep their natural height.
                if (params.gravity == Gravity.CENTER && flagFixWidth == 1 && viewHeight > getResources().getDimensionPixelOffset(R.dimen.dp_387)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    if (params.windowType == STYLE_FIXED_WIDTH) {
                        // applyDimension converts 270dp using the screen density. At density 2.0
                        // this gives 540 pixels.
                        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, displayMetrics);
                    } else if (params.windowType == STYLE_SCREEN_MARGIN_50) {
                        layoutParams.width = displayMetrics.widthPixels - DensityUtil.dp2px(getActivity(), 50);
                    }
                    // The height is fixed at 387dp, and the content margins and right padding are
                    // reset so the content fits inside the clamped box.
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_387);
                    layoutParams.gravity = Gravity.CENTER;
                    rootView.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams messageLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                    messageLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_20),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10),
                            getResources().getDimensionPixelOffset(R.dimen.dp_20));
                    contentView.setLayoutParams(messageLayoutParams);
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10), contentView.getPaddingBottom());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops every view, listener and params reference, so getButton, getContentView and
        // getTitleView return null afterwards, and any further binding would need new params.
        parentPanel = null;
        negativeButton = null;
        neutralButton = null;
        positiveButton = null;
        titleView = null;
        subtitleView = null;
        contentView = null;
        topPanel = null;
        contentPanel = null;
        buttonPanelStub = null;
        buttonScrollView = null;
        showingCompleteListener = null;
        dismissListener = null;
        dividerView = null;
        scrollIndicatorDown = null;
        verticalButtonLayout = null;
        params = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called after the framework has handled the dismissal. It is not called
        // once onDetach has cleared it.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    /**
     * onStart runs each time the fragment starts, including a return from the background, so this
     * sizing and the completion callback can run more than once.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The screen metrics are stored in a field because the layout listener in onCreateView
            // needs them later.
            displayMetrics = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null && isAdded()) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window is made full screen, pinned to the top with y set to 1. The
                    // visible dialog is then positioned inside it by rootView's FrameLayout
                    // parameters.
                    window.getDecorView().setFitsSystemWindows(true);
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.gravity = Gravity.TOP;
                    wlp.y = 1;
                    window.setAttributes(wlp);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    if (params != null) {
                        // params.height holds the drawable from setWindowBackgroundRes. Only
                        // positive ids are applied.
                        if (params.height > 0) {
                            window.setBackgroundDrawableResource(params.height);
                        }
                        // Bottom gravity gives a full-width sheet of content height and overrides
                        // windowType entirely.
                        if (params.gravity == Gravity.BOTTOM) {
                            layoutParams.gravity = Gravity.BOTTOM;
                            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        } else {
                            // For example, on a screen 1080 pixels wide, the 50dp style sets the
                            // width to 1080 minus DensityUtil.dp2px of 50dp, and the 105dp style
                            // subtracts 105dp instead.
                            if (params.windowType == STYLE_SCREEN_MARGIN_50) {
                                layoutParams.width = displayMetrics.widthPixels - DensityUtil.dp2px(getActivity(), 50);
                                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            } else if (params.windowType == STYLE_FULL_TRANSPARENT) {
                                window.setBackgroundDrawableResource(R.color.biz_transparent);
                                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            } else if (params.windowType == STYLE_SCREEN_MARGIN_105) {
                                layoutParams.width = displayMetrics.widthPixels - DensityUtil.dp2px(getActivity(), 105);
                                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            } else {
                                // 平板不定宽
                                boolean isTabletFlag = getResources().getBoolean(R.bool.isTablet);
                                // On tablets, as given by the isTablet boolean resource, the
                                // default style leaves the width as it was inflated instead of
                                // forcing 270dp.
                                if (!isTabletFlag) {
                                    layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, displayMetrics);
                                }
                                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            }
                            layoutParams.gravity = Gravity.CENTER;
                        }
                        rootView.setLayoutParams(layoutParams);
                    }
                }
            }
            // 此处仅通知外部 dialog 已显示完成
            if (dialog.isShowing()) {
                // The callback fires only if the dialog is already showing at the end of onStart;
                // otherwise it is not called on this pass.
                if (showingCompleteListener != null) {
                    showingCompleteListener.onDialogShowingComplete();
                }
            }
        }
    }

    /**
     * Source retention means the annotation is gone after compilation. It declares no allowed
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogStyle {

    }

    /**
     * Gives callers the content TextView for extra changes. It is null before onCreateView and
     * after onDetach.
     */
    public TextView getContentView() {
        return contentView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public interface OnDialogDismissListener {
        void onDialogDismissed();
    }

    public interface OnDialogShowingCompleteListener {
        void onDialogShowingComplete();
    }

    /**
     * The type parameter lets subclass dialogs receive themselves with their own type in click
     * callbacks.
     */
    public interface OnButtonClickListener<D extends BaseDialog> {
        void onButtonClick(final D dialog);
    }

    /**
     * The self-typed parameter B lets setters return a subclass builder, so chained calls keep
     * subclass methods available.
     */
    public static class Builder<B extends Builder> {
        protected DialogParams params;

        public Builder() {
            params = new DialogParams();
            // The button list starts empty. Each add call appends, and the order of the calls
            // decides which button each model fills.
            params.buttons = new ArrayList<>();
        }

        /**
         * The dialog receives this builder's params object itself, not a copy. Calling create
         * twice gives dialogs that share one params, and setupButtons writes resolved labels back
         * into it.
         */
        public <D extends BaseDialog> D create() {
            D dialog = createDialog();
            dialog.params = params;
            return dialog;
        }


        @NonNull
        protected <D extends BaseDialog> D createDialog() {
            // The unchecked cast means that a subclass builder expecting a different dialog type
            // must override this method, or the caller's assignment fails with a
            // ClassCastException.
            @SuppressWarnings("unchecked")
            D dialog = (D) new BaseDialog();
            return dialog;
        }

        /**
         * The color argument is stored as the model's textColor and is later read by
         * applyButtonStyle as style code 0, 1 or 2. confirmButton always points to the most
         * recently added model.
         */
        public B addButtonRes(@StringRes int resId, int color, BaseDialog.OnButtonClickListener onButtonClickListener) {
            DialogParams.ButtonModel buttonModel = new DialogParams.ButtonModel();
            buttonModel.setId(resId);
            buttonModel.setTextColor(color);
            buttonModel.setClickListener(onButtonClickListener);
            params.confirmButton = buttonModel;
            params.buttons.add(params.confirmButton);
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Same as addButtonRes but with literal text. Only one of id or label is set, and a
         * nonzero id would win in setupButtons.
         */
        public B addButtonText(String text, int color, BaseDialog.OnButtonClickListener onButtonClickListener) {
            DialogParams.ButtonModel buttonModel = new DialogParams.ButtonModel();
            buttonModel.setLabel(text);
            buttonModel.setTextColor(color);
            buttonModel.setClickListener(onButtonClickListener);
            params.confirmButton = buttonModel;
            params.buttons.add(params.confirmButton);
            //noinspection unchecked
            return (B) this;
        }

        public B setTitle(@Nullable String title) {
            params.title = title;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * A nonzero resource id here replaces any text given to setTitle when the title is bound.
         */
        public B setTitleRes(@StringRes int titleRes) {
            params.titleRes = titleRes;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * The value is stored in messageRes, which bindTitle resolves as a string resource and
         * shows as the subtitle.
         */
        public B setButtonStyle(@StringRes int buttonStyle) {
            params.messageRes = buttonStyle;
            //noinspection unchecked
            return (B) this;
        }

        public B setSubtitle(@Nullable String message) {
            params.message = message;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * A nonzero layout id here takes priority over a view given to setCustomView.
         */
        public B setCustomViewRes(int customViewRes) {
            params.customViewRes = customViewRes;
            //noinspection unchecked
            return (B) this;
        }

        public B setCustomView(View customView) {
            params.customView = customView;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * setContent and setContentText write the same field, so the last call wins, and
         * setContentRes overrides both at bind time.
         */
        public B setContent(@Nullable CharSequence content) {
            params.content = content;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Expects one of the STYLE_ constants above. Other values get the default 270dp or tablet
         * width in onStart.
         */
        public B setWidthStyle(int mWidthStyle) {
            params.windowType = mWidthStyle;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Stored in params.showDivider, which handleButtonClick checks before invoking the button
         * listener.
         */
        public B setDismissOnButtonClick(boolean dismissOnButtonClick) {
            params.showDivider = dismissOnButtonClick;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Applied in onCreateView through the fragment's setCancelable.
         */
        public B setCancelable2(boolean cancelable) {
            params.cancelable = cancelable;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Only Gravity.BOTTOM and Gravity.CENTER change behaviour in the shown code. The height
         * clamp in onCreateView needs CENTER.
         */
        public B setGravity(@DialogParams.DialogGravity int gravity) {
            params.gravity = gravity;
            //noinspection unchecked
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Takes a color resource id, resolved with ContextCompat.getColor for buttons with style
         * code 0. The bold color below is used for style code 1.
         */
        public B setNormalButtonColor(int color) {
            params.normalButtonBackground = color;
            //noinspection unchecked
            return (B) this;
        }

        public B setBoldButtonColor(int color) {
            params.highlightButtonBackground = color;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Stored in params.width and applied as the dialog panel background in onCreateView.
         */
        public B setBackgroundRes(@DrawableRes int rId) {
            params.width = rId;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Stored in params.height and applied as the window background in onStart when positive.
         */
        public B setWindowBackgroundRes(@DrawableRes int rId) {
            params.height = rId;
            //noinspection unchecked
            return (B) this;
        }

        public B setContentText(@Nullable String contentText) {
            params.content = contentText;
            //noinspection unchecked
            return (B) this;
        }

        public B setMovementMethod(MovementMethod movementMethod) {
            params.movementMethod = movementMethod;
            //noinspection unchecked
            return (B) this;
        }


        /**
         * The argument is a string resource id, resolved into the content text in bindContent.
         */
        public B setContentRes(@StringRes int contentTextSize) {
            params.contentTextSize = contentTextSize;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Stored in params.contentColor and passed to setGravity on the content view.
         */
        public B setContentGravity(int gravity) {
            params.contentColor = gravity;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * These four padding values are raw pixels, and each is stored in the DialogParams field
         * that bindContent reads for that side.
         */
        public B setContentPaddingLeft(int left) {
            params.paddingBottom = left;
            //noinspection unchecked
            return (B) this;
        }

        public B setContentPaddingRight(int right) {
            params.iconRes = right;
            //noinspection unchecked
            return (B) this;
        }

        public B setContentPaddingTop(int top) {
            params.maxHeight = top;
            //noinspection unchecked
            return (B) this;
        }

        public B setContentPaddingBottom(int bottom) {
            params.paddingTop = bottom;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Stored in params.minHeight and added as extra pixels between content lines.
         */
        public B setLineSpacing(int spacing) {
            params.minHeight = spacing;
            //noinspection unchecked
            return (B) this;
        }
    }

    @Override
    public void show(Context context) {
        showDialog(context);
    }

    @Override
    public void setPriority(DialogPriority dialogPriority) {
        priority = dialogPriority;
    }

    @Override
    public DialogPriority getPriority() {
        return priority;
    }

    /**
     * Uses the state-loss variant, so an exclusive-dialog manager can close the dialog even after
     * the activity has saved its state.
     */
    @Override
    public void dismiss2() {
        dismissAllowingStateLoss();
    }

    /**
     * Fragment visibility requires the fragment to be added, not hidden, and its view to be
     * attached to a window and visible, so this is false before the view exists.
     */
    @Override
    public boolean isShowing() {
        return this.isVisible();
    }
}
