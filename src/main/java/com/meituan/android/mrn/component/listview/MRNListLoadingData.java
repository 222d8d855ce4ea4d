/*
 * Turns the loader map sent from JavaScript into the images a pull-to-refresh header shows. It
 * holds a drawable for each of four phases (first pull, pulled past the threshold, refreshing,
 * completed), an image size in pixels, and an optional endless rotation for the refreshing image.
 * Each phase is given as an array of drawable resource names: one name gives a still drawable,
 * several give a frame animation. fromReadableMap is the only code that fills the fields, so a
 * plain new instance has no drawables, no rotation and the default size; MRNListLoadingLayout uses
 * such an instance until it gets parsed data.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.util.ArrayList;

public class MRNListLoadingData {
    public static final int DEFAULT_DRAWABLE_SIZE_DP = 40; // dp
    public static final int DEFAULT_DRAWABLE_SIZE; // px
    public static final int ANIMATION_FRAME_DURATION = 100;
    public static final int ROTATE_DURATION = 800;

    public static final String KEY_DOWN1_DRAWABLES = "down1Drawables";
    public static final String KEY_DOWN2_DRAWABLES = "down2Drawables";
    public static final String KEY_REFRESHING_DRAWABLES = "refreshingDrawables";
    public static final String KEY_COMPLETED_DRAWABLES = "completedDrawables";
    public static final String KEY_DRAWABLE_WIDTH = "drawableWidth";
    public static final String KEY_DRAWABLE_HEIGHT = "drawableHeight";
    public static final String KEY_IS_REFRESHING_ROTATE = "isRefreshingRotate";

    static {
        // Converted once, using the screen density PixelUtil reports; at a density of 2 the 40 dp
        // default becomes 80 px.
        DEFAULT_DRAWABLE_SIZE = (int) PixelUtil.toPixelFromDIP(DEFAULT_DRAWABLE_SIZE_DP);
    }

    public static MRNListLoadingData fromReadableMap(Context context, ReadableMap loaderData) {
        MRNListLoadingData loadingData = new MRNListLoadingData();
        // A null map returns the defaults: no drawables, no rotation, default size.
        if (loaderData != null) {
            // drawable
            loadingData.down1Drawable = loadDrawables(context, loaderData, KEY_DOWN1_DRAWABLES, false);
            loadingData.down2Drawable = loadDrawables(context, loaderData, KEY_DOWN2_DRAWABLES, false);
            loadingData.refreshingDrawable = loadDrawables(context, loaderData, KEY_REFRESHING_DRAWABLES, true);
            loadingData.completedDrawable = loadDrawables(context, loaderData, KEY_COMPLETED_DRAWABLES, false);

            if (loaderData.hasKey(KEY_DRAWABLE_WIDTH)) {
                // Width and height arrive in dp and are stored in px; a missing key keeps the
                // default.
                loadingData.drawableWidth = (int) PixelUtil.toPixelFromDIP(loaderData.getInt(KEY_DRAWABLE_WIDTH));
            }
            if (loaderData.hasKey(KEY_DRAWABLE_HEIGHT)) {
                loadingData.drawableHeight = (int) PixelUtil.toPixelFromDIP(loaderData.getInt(KEY_DRAWABLE_HEIGHT));
            }

            boolean isRefreshingRotate = false;
            if (loaderData.hasKey(KEY_IS_REFRESHING_ROTATE)) {
                isRefreshingRotate = loaderData.getBoolean(KEY_IS_REFRESHING_ROTATE);
            }

            // rotate animation
            if (isRefreshingRotate) {
                // One full turn about the image's center every 800 ms at constant speed, repeated
                // until cleared.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(ROTATE_DURATION);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                loadingData.rotateAnimation = rotateAnimation;
            }
        }
        return loadingData;
    }

    private static Drawable loadDrawables(Context context, ReadableMap loaderData, String key, boolean isLooping) {
        // A missing key, a null array or an empty array all give null, which leaves that phase
        // without an image.
        if (!loaderData.hasKey(key)) return null;
        ReadableArray readableArray = loaderData.getArray(key);
        if (readableArray == null) return null;

        ArrayList<Object> objects = readableArray.toArrayList();
        String[] drawableIDs = objects.toArray(new String[0]);
        if (drawableIDs == null || drawableIDs.length <= 0) return null;
        if (drawableIDs.length == 1) {
            return loadDrawable(context, drawableIDs[0]);
        }

        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Only the refreshing phase loops; the other phases play once.
        animationDrawable.setOneShot(!isLooping);
        // Names that fail to resolve are skipped, so the animation can have fewer frames than
        // names. Each frame lasts 100 ms, so three names give a 300 ms animation.
        for (String id : drawableIDs) {
            Drawable src = loadDrawable(context, id);
            if (src != null) {
                animationDrawable.addFrame(src, ANIMATION_FRAME_DURATION);
            }
        }

        return animationDrawable;
    }

    private static Drawable loadDrawable(Context context, String id) {
        Resources resources = context.getResources();
        // The name is resolved to a resource id through React Native's drawable lookup; when
        // getDrawable throws NotFoundException, the error is logged and null is returned.
        int drawableResId = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, id);
        Drawable drawable = null;
        try {
            drawable = resources.getDrawable(drawableResId);
        } catch (Resources.NotFoundException nofe) {
            nofe.printStackTrace();
        }
        return drawable;
    }

    private Drawable down1Drawable;
    private Drawable down2Drawable;
    private Drawable refreshingDrawable;
    private Drawable completedDrawable;
    private RotateAnimation rotateAnimation;
    private int drawableWidth = DEFAULT_DRAWABLE_SIZE;
    private int drawableHeight = DEFAULT_DRAWABLE_SIZE;

    public Drawable getDown1Drawable() {
        return down1Drawable;
    }

    public Drawable getDown2Drawable() {
        return down2Drawable;
    }

    public Drawable getRefreshingDrawable() {
        return refreshingDrawable;
    }

    public Drawable getCompletedDrawable() {
        return completedDrawable;
    }

    public RotateAnimation getRotateAnimation() {
        return rotateAnimation;
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    /**
     * True when the completed image is a frame animation, for example when two or more names were
     * given; the layout then waits for it to finish before calling setHeaderState(0).
     */
    public boolean isCompletedAnimated() {
        return completedDrawable instanceof AnimationDrawable;
    }
}
