// Stand-in for the support library's SupportActivity (com.android.support:support-compat 28.0.0 is served,
// but its resources clash with androidx.core's under Debian's aapt): the base of the support library's
// FragmentActivity, which Glide 3 names; this app's pages are androidx's, so none is made from it.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

public abstract class SupportActivity extends Activity implements LifecycleOwner {
}
