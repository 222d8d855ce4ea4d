// Stand-in for the old appcompat's level-14 delegate base, which appcompat-v7 28 folded into AppCompatDelegateImpl: that class's work under the short names the app's delegates override, and the view hook createView asked first.
package android.support.v7.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

class AppCompatDelegateImplV14 extends AppCompatDelegateImpl {

    AppCompatDelegateImplV14(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    public ActionMode a(ActionMode.Callback callback) {
        return startSupportActionMode(callback);
    }

    public void a(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    public void a(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void a(View view) {
        setContentView(view);
    }

    public void a(View view, ViewGroup.LayoutParams params) {
        addContentView(view, params);
    }

    public void a(boolean enabled) {
        setHandleNativeActionModesEnabled(enabled);
    }

    public void b(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void b(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    public void c() {
        onStart();
    }

    public void c(Bundle savedInstanceState) {
        onPostCreate(savedInstanceState);
    }

    public boolean c(int featureId) {
        return requestWindowFeature(featureId);
    }

    public void f() {
        installViewFactory();
    }

    public void g() {
        invalidateOptionsMenu();
    }

    public void i() {
        initWindowDecorActionBar();
    }

    /** The action bar is made on first ask (appcompat 28 keeps its own maker private). */
    void initWindowDecorActionBar() {
        getSupportActionBar();
    }

    /** The view hook: the activity's own inflater factory first, as the old base asked it. */
    View a(View parent, String name, Context context, AttributeSet attrs) {
        return callActivityOnCreateView(parent, name, context, attrs);
    }

    View callActivityOnCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (mOriginalWindowCallback instanceof LayoutInflater.Factory) {
            return ((LayoutInflater.Factory) mOriginalWindowCallback).onCreateView(name, context, attrs);
        }
        return null;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = a(parent, name, context, attrs);
        return view != null ? view : super.createView(parent, name, context, attrs);
    }
}
