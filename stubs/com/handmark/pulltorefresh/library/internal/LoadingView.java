// Stand-in for the pull-to-refresh library's header loading view (the view shown above the content while it is pulled).
// The container tells it each step of a pull through the hooks below, under the names the app's header overrides:
// a(scale) as the pull goes, b() when a pull starts, c() while refreshing, d() when a release would refresh, e() on reset.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
    }

    /** The pull so far, as a share of the header's height. */
    public void a(float scale) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    /** A pull image of the app's own; isLottie when it animates by itself. */
    public void h(Drawable pullDrawable, boolean isLottie) {
    }

    public void setFrameImageBackground(Drawable background) {
    }

    public void setFrameImageVisibility(int visibility) {
    }

    public void setPullImageDrawable(Drawable drawable) {
    }

    public void setPullImageVisibility(int visibility) {
    }
}
