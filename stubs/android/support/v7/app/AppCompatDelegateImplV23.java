// Stand-in for the old appcompat's level-23 delegate base, which appcompat-v7 28 folded into AppCompatDelegateImpl (native action modes included).
package android.support.v7.app;

import android.content.Context;
import android.view.Window;

class AppCompatDelegateImplV23 extends AppCompatDelegateImplV14 {

    AppCompatDelegateImplV23(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }
}
