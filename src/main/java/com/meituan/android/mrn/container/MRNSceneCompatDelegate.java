package com.meituan.android.mrn.container;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactInstanceManager;

/**
 * The page delegate used by MRN activities and fragments.
 */
public class MRNSceneCompatDelegate extends MRNBaseDelegate {

    private final MRNContainerType containerType;

    /** The link a standard-container route was opened with, before it was rewritten. */
    public String originalUri;

    /** The fragment a standard-container fragment stands for. */
    public String originalFragment;

    public MRNSceneCompatDelegate(Activity activity, IMRNScene scene) {
        this(activity, scene, scene instanceof Activity ? MRNContainerType.CONTAINER_TYPE_BASE_ACTIVITY
                : MRNContainerType.CONTAINER_TYPE_BASE_FRAGMENT);
    }

    public MRNSceneCompatDelegate(Activity activity, IMRNScene scene, MRNContainerType containerType) {
        super(activity, scene);
        this.containerType = containerType;
    }

    @Override
    public MRNContainerType getContainerType() {
        return containerType;
    }

    /** The JS component the page's scene renders; null without a scene. */
    public String getMainComponentName() {
        return scene == null ? null : scene.getMainComponentName();
    }

    /** The host is visible again: the React context hears it as a resume of the host. */
    public void onHostStart() {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostResume(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activity != null && intent != null) {
            activity.setIntent(intent);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString(MRNStandardContainerManager.originalUriKey, originalUri);
            outState.putString(MRNStandardContainerManager.originalFragmentKey, originalFragment);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (originalUri == null) {
            originalUri = savedInstanceState.getString(MRNStandardContainerManager.originalUriKey);
        }
        if (originalFragment == null) {
            originalFragment = savedInstanceState.getString(MRNStandardContainerManager.originalFragmentKey);
        }
    }

    /** Shows the whole page in grey: the window's content is drawn through a zero-saturation filter. */
    public void applyPageGray(Activity target) {
        if (target == null || target.getWindow() == null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        target.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
