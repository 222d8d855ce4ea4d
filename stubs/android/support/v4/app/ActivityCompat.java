// Stand-in for the support library's ActivityCompat (com.android.support:support-compat 28.0.0 is served,
// but its resources clash with androidx.core's under Debian's aapt): asks the activity for permissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** The permission answer's receiver, as the support library's FragmentActivity implements it. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** The check of a permission request's code, as the support library's FragmentActivity implements it. */
    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }
}
