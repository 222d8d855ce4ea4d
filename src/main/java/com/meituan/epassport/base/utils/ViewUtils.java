/*
 * Collects view helpers: text reading that tolerates null, downsampled decoding of resources,
 * dp-to-pixel conversion, theme backgrounds and status bar tinting. applyStatusBarTint makes the
 * status bar translucent and paints a tint behind it. For roots that fit system windows, it also
 * installs a one-shot insets listener that pads the root by the top inset and disables the tint
 * when that inset is zero. getFragmentActivity unwraps context wrappers to find the hosting
 * FragmentActivity.
 */
package com.meituan.epassport.base.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

public class ViewUtils {
    @NonNull
    public static String getText(TextView textView) {
        return textView != null ? textView.getText().toString() : "";
    }

    public static Bitmap decodeSampledBitmap(@NonNull Context context, int targetSize, @DrawableRes int resId) {
        // -1 is treated as no drawable and yields null.
        if (resId == -1) {
            return null;
        }
        // 获取图片的宽高，并不把图片加载到内存中
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int big = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        if (big > targetSize) {
            // Integer division rounds down, so a 1000-pixel longest edge with targetSize 300 gives
            // inSampleSize 3, which the decoder may round down further to a power of two.
            inSampleSize = big / targetSize;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return bm;
    }

    /**
     * 适配状态栏
     */
    public static void applyStatusBarTint(@NonNull final FragmentActivity activity, @NonNull View rootView) {
        setTranslucentStatusBar(activity);
        final SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.epassport_status_bar_color);

        // The listener is needed only when the root applies system window insets itself.
        if (ViewCompat.getFitsSystemWindows(rootView)) {
            WindowInsetsListener windowInsetsListener = new WindowInsetsListener(tintManager);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, windowInsetsListener);
        }
    }

    public static void setTranslucentStatusBar(@NonNull FragmentActivity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The flag is OR-ed in so that the window's other flags are kept.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(layoutParams);
    }

    public static FragmentActivity getFragmentActivity(View view) {
        Context context = view.getContext();
        // Walks base contexts because a view inside a themed wrapper does not hold the activity
        // directly; returns null when no FragmentActivity is found in the chain.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    public static boolean isTextValid(EditText editText) {
        // Requires a non-null field whose text is non-empty and also passes RegularUtils.isValid.
        return editText != null
                && !TextUtils.isEmpty(editText.getText().toString())
                && RegularUtils.isValid(editText.getText().toString());
    }

    public static int dpToPx(Context context, float value) {
        // Rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("unused")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setThemeBackground(View view) {
        // The resource comes from the current theme held by BizThemeManager.
        view.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
    }

    public static class WindowInsetsListener implements OnApplyWindowInsetsListener {

        /**
         * Weak so the listener does not keep the tint manager alive by itself.
         */
        WeakReference<SystemBarTintManager> managerRef;

        public WindowInsetsListener(SystemBarTintManager tintManager) {
            this.managerRef = new WeakReference<>(tintManager);
        }

        @Override
        public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
            if (windowInsetsCompat.getSystemWindowInsetTop() != 0
                    && view != null) {
                // Replaces only the top padding with the inset and keeps the other three sides.
                view.setPadding(view.getPaddingLeft(), windowInsetsCompat.getSystemWindowInsetTop(), view.getPaddingRight(),
                        view.getPaddingBottom());
            }
            if (managerRef.get() != null) {
                // The tint stays on only when there is a top inset.
                managerRef.get().setStatusBarTintEnabled(windowInsetsCompat.getSystemWindowInsetTop() != 0);
            } else {
                EpassportPrint.log("window", "mManagerWeakReference is null");
            }
            // Removing itself makes this a one-time adjustment, so later inset passes leave the
            // padding and tint alone.
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
            return windowInsetsCompat;
        }
    }
}
