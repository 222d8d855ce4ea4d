/*
 * Base for bottom sheets: a shared frame holds a tinted scrim and a container, and the subclass's
 * createContent view is added to that container. onCreateView builds the frame and starts the
 * slide-up and scrim fade-in; onViewCreated applies the tint and makes a scrim tap close the
 * sheet. Scrim taps and dialog cancels both close through dismissWithAnimation, which plays the
 * reverse animations and dismisses only in finishDismiss once the slide ends. The dismissing flag
 * keeps a second close request from restarting the exit animation.
 */
package com.meituan.passport.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.passport.R;
import com.meituan.passport.utils.PassportDisplayUtils;

public abstract class BottomDialogFragment extends DialogFragment {

    /**
     * 从底部显示
     */
    private ViewGroup contentContainer;
    /**
     * Root of the inflated frame, which also holds the scrim view; it is set in onCreateView, so
     * both animations depend on that having run.
     */
    private View contentView;

    /**
     * True from the start of the exit animation until finishDismiss resets it.
     */
    private boolean dismissing = false;

    protected void showAnimation() {
        // Slides the container up from one own height below its place to rest; fill-after keeps it
        // in the end state.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        contentContainer.startAnimation(anim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(200);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);
        contentView.findViewById(R.id.passport_more_other_bg).startAnimation(alphaAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PassportDisplayUtils.getDisplayType() == 3) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.OperatorLoginDialogTheme);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.passport_fragment_dialog_bottom, container, false);
        contentContainer = contentView.findViewById(R.id.passport_more_other_layout);
        contentContainer.addView(createContent(inflater, contentContainer));
        showAnimation();
        return contentView;
    }

    protected abstract View createContent(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default tint #66000000 is black at alpha 0x66, about 40 percent opacity.
        contentView.setBackgroundColor(getScrimColor());
        View maskView = view.findViewById(R.id.passport_more_other_bg);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackgroundClick();
                dismissWithAnimation();
            }
        });
    }

    @ColorInt
    protected int getScrimColor() {
        return Color.parseColor("#66000000");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If show throws, for example because state was already saved, the fragment is added in a
        // transaction committed allowing state loss.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void dismissWithAnimation() {
        // Runs on every call, even while an exit is already playing, so it can fire more than once
        // per close.
        onBeforeDismiss();
        if (dismissing) { // 防止重复执行关闭动画
            return;
        }
        dismissing = true;
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        contentContainer.startAnimation(anim);
        // The listener is attached in the same call as startAnimation, before the next frame plays
        // it. Its end is what triggers the real dismissal; the 200 ms fade has no listener.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setDuration(200);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);
        contentView.findViewById(R.id.passport_more_other_bg).startAnimation(alphaAnim);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The lambda becomes the custom Dialog's listener, so cancelling, for example by back
        // press, plays the exit animation instead of closing at once.
        Dialog dialog = new Dialog(getContext(), getTheme(), (DialogInterface d) -> dismissWithAnimation());
        return dialog;
    }

    @CallSuper
    protected void finishDismiss() {
        // Allows state loss because the animation may end after state is saved; clearing the flag
        // lets a later close animate again.
        super.dismissAllowingStateLoss();
        dismissing = false;
    }

    @CallSuper
    protected void onBeforeDismiss() {

    }

    /**
     * Dialog whose cancel calls the given listener instead of cancelling, falling back to the
     * normal cancel only when the listener is null.
     */
    private static class Dialog extends android.app.Dialog {

        private DialogInterface.OnDismissListener dismissListener;

        Dialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener dismissListener) {
            super(context, themeResId);
            this.dismissListener = dismissListener;
        }

        @Override
        public void cancel() {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }

    /**
     * Called on scrim taps just before dismissWithAnimation; empty by default.
     */
    protected void onBackgroundClick() {

    }
}
