/*
 * Decides whether an ImageView counts as showing real content. It needs a non-null drawable and a
 * visible view, and the further rules depend on the page context. A view is "large" when one side
 * exceeds a third of the checker's area in that direction and the other side exceeds minSizePx.
 * When both page and path level are 1, a Lottie drawable is accepted first. After that, a
 * DPImageView fade, an unfinished Glide request tagged on the view, or a large non-bitmap drawable
 * is rejected. Otherwise only a large drawable that is neither BitmapDrawable nor PicassoDrawable
 * is rejected. Checks on optional library types catch Throwable, log it and fall back to a fixed
 * answer.
 */
package com.meituan.android.common.weaver.impl.natives.matchers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.request.Request;
import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.image.drawable.FadeDrawable;
import com.meituan.android.common.weaver.impl.natives.GridsChecker;
import com.meituan.android.common.weaver.impl.natives.PagePathHelper;
import com.meituan.android.common.weaver.impl.utils.DisplayUtil;
import com.meituan.android.common.weaver.impl.utils.FFPDebugger;
import com.meituan.android.common.weaver.impl.utils.Logger;
import com.squareup.picasso.PicassoDrawable;

public class ImageViewMatcher extends AbstractViewMatcher {
    /**
     * Looked up by resource name in the app package. It is 0 when no such id exists, and then
     * isPendingRequest never reports a pending request.
     */
    private int viewTagId;
    /**
     * Both thresholds stay 0 until the first matchView that reaches the threshold step.
     */
    private int widthThreshold;
    private int heightThreshold;
    private final GridsChecker gridsChecker;
    private final Context context;
    /**
     * Minimum length the other side must exceed for isLargeImage to call an image large.
     */
    private int minSizePx;

    public ImageViewMatcher(@NonNull Context context, @NonNull GridsChecker gridsChecker) {
        this.gridsChecker = gridsChecker;
        this.context = context;
        minSizePx = DisplayUtil.dp2px(context, 50.0F);
        viewTagId = context.getResources().getIdentifier("mtpicasso_view_target", "id", context.getPackageName());
        Logger.getLogger().log("viewTagId:", viewTagId);
    }

    private boolean isLargeImage(ImageView view) {
        // Example: a 1080x1920 checker gives thresholds 360 and 640. With minSizePx 150, a 400x100
        // view is not large, because 100 does not exceed 150 and 100 does not exceed 640.
        if (view.getMeasuredWidth() > widthThreshold && view.getMeasuredHeight() > minSizePx) {
            return true;
        }
        return view.getMeasuredHeight() > heightThreshold && view.getMeasuredWidth() > minSizePx;
    }

    private boolean isDPImageFade(ImageView imageView, Drawable drawable) {
        // A linkage error from a type missing at runtime is caught here, logged, and treated as
        // "not a fade".
        try {
            if (imageView instanceof DPImageView && drawable instanceof FadeDrawable) {
                return true;
            }
        } catch (Throwable e) {
            Logger.getLogger().log(e.getClass().getSimpleName(), " ", e.getMessage());
        }

        return false;
    }

    private boolean matchWithHelper(Drawable drawable, ImageView imageView) {
        // Visibility is checked before Lottie. A visible Lottie view is then accepted even if it
        // is large and its drawable is not a bitmap.
        if (imageView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (FFPDebugger.isEnabled()) {
            Logger.getLogger().log("isMatch ImageView:", imageView, ", Drawable:", drawable);
        }
        if (isLottie(imageView, drawable)) {
            return true;
        }
        if (isDPImageFade(imageView, drawable)) {
            return false;
        }
        if (isPendingRequest(imageView, drawable)) {
            return false;
        }
        if (isNonBitmapLarge(imageView, drawable)) {
            return false;
        }
        return true;
    }

    private boolean matchDefault(Drawable drawable, ImageView imageView) {
        if (isPlaceholderLarge(drawable, imageView)) {
            return false;
        }
        if (imageView.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    private boolean isLottie(ImageView imageView, Drawable drawable) {
        try {
            if (imageView instanceof LottieAnimationView && drawable instanceof LottieDrawable) {
                return true;
            }
        } catch (Throwable e) {
            Logger.getLogger().log(e.getClass().getSimpleName(), " ", e.getMessage());
        }

        return false;
    }

    private boolean isPendingRequest(ImageView imageView, Drawable drawable) {
        try {
            // A PicassoDrawable is never treated as pending, and the view tag is not read.
            if (drawable instanceof PicassoDrawable) {
                return false;
            }
            if (viewTagId == 0) {
                return false;
            }
            final Object tag = imageView.getTag(viewTagId);
            Logger.getLogger().log("tag:", tag);
            // Only a Glide Request tag can mark the view as pending. Any other tag, or no tag,
            // counts as not pending.
            if (tag instanceof Request) {
                final boolean complete = ((Request) tag).isComplete();
                Logger.getLogger().log("complete:", complete);
                return !complete;
            }
        } catch (Throwable e) {
            Logger.getLogger().log(e.getClass().getSimpleName(), " ", e.getMessage());
        }

        return false;
    }

    private boolean isNonBitmapLarge(ImageView imageView, Drawable drawable) {
        return !(drawable instanceof BitmapDrawable) && isLargeImage(imageView);
    }

    private boolean isNotBitmap(Drawable drawable) {
        try {
            // Unlike isNonBitmapLarge, this counts a PicassoDrawable as a bitmap, so the default
            // path accepts a large PicassoDrawable.
            return !(drawable instanceof BitmapDrawable) && !(drawable instanceof PicassoDrawable);
        } catch (Throwable e) {
            Logger.getLogger().log(e.getClass().getSimpleName(), " ", e.getMessage());
        }

        // If the type check fails, the drawable is treated as not a bitmap.
        return true;
    }

    private boolean isPlaceholderLarge(Drawable drawable, ImageView imageView) {
        return isNotBitmap(drawable) && isLargeImage(imageView);
    }

    @Override
    public boolean matchView(View view, PagePathHelper pagePathHelper) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        final ImageView imageView = (ImageView) view;
        final Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return false;
        }
        // Thresholds are a third of the checked area, computed lazily.
        if (heightThreshold == 0) {
            widthThreshold = gridsChecker.getWidth() / 3;
            heightThreshold = gridsChecker.getHeight() / 3;
        }

        // A null helper, or any level other than 1, uses the default rules.
        if (pagePathHelper == null || 1 != pagePathHelper.getPageLevel() || 1 != pagePathHelper.getPathLevel()) {
            return matchDefault(drawable, imageView);
        }
        return matchWithHelper(drawable, imageView);
    }


}
