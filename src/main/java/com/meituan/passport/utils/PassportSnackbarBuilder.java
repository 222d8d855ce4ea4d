/*
 * Builds SnackbarBuilder instances with white message text, taking either an Activity or a View
 * and either a string resource or literal text. The View-based methods return null when the view
 * or its context is null, so their callers must check the result. The Activity-based methods do no
 * null check, so they require a non-null activity.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PassportSnackbarBuilder {

    public static SnackbarBuilder forActivityRes(Activity activity, @StringRes int strId) {
        final String content = activity.getString(strId);
        return new SnackbarBuilder(activity, content, 0)
                .setMessageTextColor(Utils.getColor(activity, android.R.color.white));
    }

    public static SnackbarBuilder forActivityText(Activity activity, String text) {
        return new SnackbarBuilder(activity, text, 0)
                .setMessageTextColor(Utils.getColor(activity, android.R.color.white));
    }

    public static SnackbarBuilder forViewRes(View view, @StringRes int strId) {
        // A null view leads to a null context, so no builder is made and the method returns null.
        Context context = view != null ? view.getContext() : null;
        if (context != null) {
            final String content = context.getString(strId);
            return new SnackbarBuilder(view, content, 0)
                    .setMessageTextColor(Utils.getColor(context, android.R.color.white));
        }
        return null;
    }

    public static SnackbarBuilder forViewText(View view, String text) {
        Context context = view != null ? view.getContext() : null;
        if (context == null) {
            return null;
        }

        return new SnackbarBuilder(view, text, 0)
                .setMessageTextColor(Utils.getColor(context, android.R.color.white));
    }


}
