/*
 * Static wrappers that route View calls for posting, background and layer type through single
 * entry points.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

	public static void postNextFrame(final View view, final Runnable runnable) {
		// A 16 ms delay is about one frame at 60 frames per second.
		view.postDelayed(runnable, 16L);
	}

	public static void setBackgroundCompat(View view, Drawable drawable) {
		// Uses the older setBackgroundDrawable call, which is deprecated in newer SDKs.
		view.setBackgroundDrawable(drawable);
	}

	public static void setLayerTypeCompat(View view, int layerType) {
		SDK11.setLayerType(view, layerType);
	}

	@TargetApi(16)
	static class SDK16 {
		public static void postOnAnimation(View view, Runnable r) {
		}

		public static void setBackground(View view, Drawable drawable) {
		}
	}

	@TargetApi(11)
	static class SDK11 {
		public static void setLayerType(View view, int layerType) {
			// A null paint gives the layer default paint settings.
			view.setLayerType(layerType, null);
		}
	}
}
