/*
 * Pairs a logo image overlay and a scale overlay on one ScreenUIManager and gives the manager a
 * single object to position, show, hide and release. Logo bitmaps are decoded from resources on
 * first request and cached in fields, and the composite bitmap is drawn from two of the others. A
 * ValueAnimator fades the logo from fully visible to hidden and, if asked, shows the scale when
 * the fade ends. setScaleVisible and release both cancel a running fade. The logo starts visible
 * and the scale starts hidden.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.animation.LinearInterpolator;

import com.sankuai.meituan.mapsdk.mtmapadapter.R;

public final class LogoScaleWidget {
    public final ScreenUIManager screenUIManager;
    public final SingleImageScreenUI logoImageUI;
    public final ScaleWidget scaleWidget;

    public Bitmap mapLogoBitmap;
    public Bitmap hereLogoBitmap;
    public Bitmap mapboxLogoBitmap;
    public Bitmap compositeLogoBitmap;

    public LogoScaleWidget(ScreenUIManager screenUIManager) {
        this.screenUIManager = screenUIManager;
        logoImageUI = new SingleImageScreenUI(screenUIManager);
        scaleWidget = new ScaleWidget(screenUIManager);
        // Logo：默认显示
        logoImageUI.setAlpha(ALPHA_VISIBLE);
        // Scale：默认不显示
        scaleWidget.setAlpha(ALPHA_HIDDEN);
    }

    // ........................................................................
    // region: Bitmap decode logic
    // ........................................................................

    public static final int LOGO_SPACING = 20;

    /**
     * Needs the map view to exist, because the context comes from screenUIManager's map view
     * whenever a bitmap is first decoded.
     */
    private Bitmap decodeLogo(int resId) {
        Context context = screenUIManager.getMap().getMapView().getContext();
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Each getter decodes only while its cached field is null. A bitmap is therefore decoded once,
     * unless decoding returned null, in which case the next request tries again.
     */
    private Bitmap getHereLogo() {
        if (hereLogoBitmap == null) {
            hereLogoBitmap = decodeLogo(R.drawable.here_map_logo);
        }
        return hereLogoBitmap;
    }
    /**
     * Places the map logo at x 0 and the other logo after it, with LOGO_SPACING pixels between
     * them, both centered vertically in the taller height. For example, 100x40 and 80x30 give a
     * 200x40 bitmap with the second logo at x 120, y 5.
     */
    private Bitmap getCompositeLogo() {
        if (compositeLogoBitmap == null) {
            Bitmap mapLogo = getMapLogo();
            Bitmap mapboxLogo = getMapboxLogo();
            int mapLogoWidth = mapLogo.getWidth();
            int mapLogoHeight = mapLogo.getHeight();
            int mapboxLogoWidth = mapboxLogo.getWidth();
            int mapboxLogoHeight = mapboxLogo.getHeight();
            int height = Math.max(mapLogoHeight, mapboxLogoHeight);
            compositeLogoBitmap = Bitmap.createBitmap(mapLogoWidth + mapboxLogoWidth + LOGO_SPACING, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(compositeLogoBitmap);
            c.drawBitmap(mapLogo, 0, (height - mapLogoHeight) / 2f, null);
            c.drawBitmap(mapboxLogo, mapLogoWidth + LOGO_SPACING, (height - mapboxLogoHeight) / 2f, null);
        }
        return compositeLogoBitmap;
    }
    private Bitmap getMapLogo() {
        if (mapLogoBitmap == null) {
            mapLogoBitmap = decodeLogo(R.drawable.mtmapsdk_map_logo);
        }
        return mapLogoBitmap;
    }
    private Bitmap getMapboxLogo() {
        if (mapboxLogoBitmap == null) {
            mapboxLogoBitmap = decodeLogo(R.drawable.mtmapsdk_mapbox_logo);
        }
        return mapboxLogoBitmap;
    }
    // ........................................................................
    // endregion
    // ........................................................................

    // ........................................................................
    // region: Animation logic
    // ........................................................................

    public static final int TYPE_MAP_LOGO = 1;
    public static final int TYPE_HERE_LOGO = 2;
    public static final int TYPE_MAPBOX_LOGO = 3;
    public static final int TYPE_COMPOSITE_LOGO = 4;

    public static final long ANIMATION_DURATION_MS = 250;

    public static final float ALPHA_HIDDEN = 0;
    public static final float ALPHA_VISIBLE = 1;

    public ValueAnimator animator;

    /**
     * Returns the overlay's own success flag. LogoScaleManager stores a new position only when
     * these calls return true.
     */
    public boolean updateScalePosition(int[] margins, int gravity) {
        return scaleWidget.updatePosition(margins, gravity);
    }
    public boolean updateLogoPosition(int[] margins, int gravity) {
        return logoImageUI.updatePosition(margins, gravity);
    }

    public void fadeOut(final boolean scaleShouldRestore) {
        // Returns at once when the logo is hidden or its alpha has already dropped below 1.
        if (logoImageUI.getAlpha() < ALPHA_VISIBLE) {
            return;
        }

        if (animator != null) {
            // For a running animator, Android's cancel calls the listener's onAnimationCancel and
            // onAnimationEnd. These clear the field and may restore the scale before the new
            // animator is assigned below.
            animator.cancel();
        }

        // Goes from 1 to 0 over 250 ms on a linear curve, and each frame's value is written to the
        // logo alpha.
        animator = ValueAnimator.ofFloat(ALPHA_VISIBLE, ALPHA_HIDDEN);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logoImageUI.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                // Clearing the field lets later calls skip cancelling an animator that is already
                // done.
                animator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // The flag is the scaleControlsEnabled value that LogoScaleManager passed when the
                // fade started.
                if (scaleShouldRestore) {
                    setScaleVisible(true);
                }
            }

        });
        animator.start();
    }
    // ........................................................................
    // endregion
    // ........................................................................


    // ........................................................................
    // region: public api
    // ........................................................................

    public void setScaleVisible(boolean visible) {
        // A running logo fade is cancelled first, so changing scale visibility also stops the logo
        // at its current alpha.
        if (animator != null) {
            animator.cancel();
        }
        float level = visible ? ALPHA_VISIBLE : ALPHA_HIDDEN;
        scaleWidget.setAlpha(level);
    }

    public void setLogoVisible(boolean visible) {
        float level = visible ? ALPHA_VISIBLE : ALPHA_HIDDEN;
        logoImageUI.setAlpha(level);
    }

    public void setScaleUnit(int unit) {
        scaleWidget.setUnit(unit);
    }

    public void setGravity(int gravity) {
        logoImageUI.setGravity(gravity);
        scaleWidget.setGravity(gravity);
    }

    public void setPosition(int[] margins, int gravity) {
        logoImageUI.setPosition(margins, gravity);
        scaleWidget.setPosition(margins, gravity);
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        // The fade is cancelled before both overlays are released, so no later frame sets alpha on
        // a released overlay.
        logoImageUI.release();
        scaleWidget.release();
    }

    public void refresh() {
        logoImageUI.refresh();
        scaleWidget.refresh();
    }

    /**
     * TYPE_MAP_LOGO = 1;
     * TYPE_HERE_LOGO = 2;
     * TYPE_MAPBOX_LOGO = 3;
     * TYPE_COMPOSITE_LOGO = 4;
     */
    public void setLogoType(int type) {
        // Unknown type values leave the current image unchanged.
        Bitmap bitmap = null;
        if (type == TYPE_MAP_LOGO) {
            bitmap = getMapLogo();
        } else if (type == TYPE_MAPBOX_LOGO) {
            bitmap = getMapboxLogo();
        } else if (type == TYPE_HERE_LOGO) {
            bitmap = getHereLogo();
        } else if (type == TYPE_COMPOSITE_LOGO) {
            bitmap = getCompositeLogo();
        }
        if (bitmap == null) return;
        logoImageUI.setImage(bitmap);
    }

    /**
     * Passes the value straight to ScaleWidget.updateScale. LogoScaleManager calls this with the
     * camera zoom.
     */
    public void setScaleAlpha(float alpha) {
        scaleWidget.updateScale(alpha);
    }

    // ........................................................................
    // endregion
    // ........................................................................
}
