/*
 * Shows a modal dialog with an optional title, body text and up to two buttons, all filled from a
 * Builder. Builder.build creates the fragment and hands itself over through setBuilder.
 * onCreateView inflates the layout without a window title, and onViewCreated copies the builder's
 * texts and listener onto the views, hiding any view whose text is empty. Button taps go through
 * the private click methods to the listener, which receives the fragment so it can dismiss it.
 * show sets DialogFragment's internal shown flags by reflection, then adds the fragment in its own
 * transaction.
 */
package com.meituan.epassport.base.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meituan.epassport.base.R;

import java.lang.reflect.Field;

@Deprecated
public class SimpleDialogFragment extends DialogFragment {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private OnDialogBtnClickListener dialogListener;
    /**
     * Read once, in onViewCreated. If it is null there, the views keep their layout defaults and
     * no listener is attached.
     */
    private Builder builder;

    /**
     * Collects the dialog texts and the click listener, and the fragment reads these fields
     * directly. Any text left unset stays null, which hides the matching view.
     */
    public static class Builder {
        private OnDialogBtnClickListener listener;
        public String title;
        public String content;
        public String leftText;
        public String rightText;

        public Builder() {
        }

        /**
         * Each call creates a new fragment that shares this builder, so setter calls made before
         * that fragment's view is created still take effect.
         */
        public SimpleDialogFragment build() {
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
            simpleDialogFragment.setBuilder(this);
            return simpleDialogFragment;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setListener(OnDialogBtnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Both callbacks receive the tapped view and the fragment itself, so the receiver decides
     * whether to dismiss.
     */
    public interface OnDialogBtnClickListener {
        void onLeftClick(View view, DialogFragment fragment);

        void onRightClick(View view, DialogFragment fragment);
    }

    /**
     * 通过反射设置 DialogFragment 内部的显示状态，因为 show() 自行提交事务。
     */
    private void resetDismissState() {
        // The fields are looked up on DialogFragment, not on this subclass. If either lookup or
        // write fails, the exception is only printed and show still commits its transaction.
        try {
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void onLeftClick(View v) {
        // With no listener, a tap does nothing and the dialog stays open.
        if (dialogListener != null) {
            dialogListener.onLeftClick(v, this);
        }
    }

    private void onRightClick(View v) {
        if (dialogListener != null) {
            dialogListener.onRightClick(v, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's own title bar, so only the layout's title view can show a title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.epassport_dialog_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        leftButton = (TextView) view.findViewById(R.id.left_btn);
        rightButton = (TextView) view.findViewById(R.id.right_btn);

        int colorPrimary;
        // Both buttons take the theme's colorAccent, falling back to black when it does not
        // resolve. The TypedArray is recycled once the color is read.
        TypedArray ta = getContext().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent});
        colorPrimary = ta.getColor(0, Color.BLACK);
        leftButton.setTextColor(colorPrimary);
        rightButton.setTextColor(colorPrimary);
        ta.recycle();

        leftButton.setOnClickListener(v -> onLeftClick(v));
        rightButton.setOnClickListener(v -> onRightClick(v));

        if (null != builder) {
            titleView.setText(builder.title);
            contentView.setText(builder.content);
            leftButton.setText(builder.leftText);
            rightButton.setText(builder.rightText);
            dialogListener = builder.listener;

            // Null or empty text hides a view with GONE, so it takes no space. For example, a
            // builder with only rightText set shows a single button and no title or body.
            titleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
            contentView.setVisibility(TextUtils.isEmpty(builder.content) ? View.GONE : View.VISIBLE);
            leftButton.setVisibility(TextUtils.isEmpty(builder.leftText) ? View.GONE : View.VISIBLE);
            rightButton.setVisibility(TextUtils.isEmpty(builder.rightText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The base show is not called, because this method commits its own add transaction, so the
        // shown flags are set here first.
        resetDismissState();
        manager.beginTransaction().add(this, tag).commit();
    }

    /**
     * Only has an effect if called before the view is created, since onViewCreated reads the
     * builder once.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }
}
