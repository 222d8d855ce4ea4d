/*
 * Builds the compatibility delegate that MtAppCompactUtil returns for API levels 14 to 22. It
 * makes one change to layout inflation: a support Toolbar tag is answered with an MtToolbar. All
 * other tags go to callActivityOnCreateView. Each public short-named method makes exactly one call
 * to an AppCompatDelegateImplV14 method through super and passes its result back unchanged.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sankuai.android.spawn.widget.MtToolbar;

/**
 * 布局中的support Toolbar替换为MtToolbar，其余方法直接交给父类实现
 */
public class MtAppCompactDelegateV14 extends AppCompatDelegateImplV14 {

    /**
     * Passes every argument to AppCompatDelegateImplV14 unchanged; the class declares no fields,
     * so the superclass keeps all state.
     */
    public MtAppCompactDelegateV14(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    /**
     * The super call is bound to the superclass body, so a subclass overriding
     * startSupportActionMode or any other standard name does not change these forwarders.
     */
    @Override
    public ActionMode a(@NonNull ActionMode.Callback callback) {
        return super.startSupportActionMode(callback);
    }

    public View a(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * a_4 and b_4 only forward to onDestroy and onStop, so the caller alone keeps the lifecycle
     * calls in order.
     */
    public void a_4() {
        super.onDestroy();
    }

    public void a_5(int mode) {
        super.setLocalNightMode(mode);
    }

    @Override
    public void a(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void a(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void a(MenuBuilder menu) {
        super.onMenuModeChange(menu);
    }

    /**
     * The toolbar argument goes to setSupportActionBar as given; this method does not check
     * whether it is an MtToolbar.
     */
    @Override
    public void a(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    /**
     * a(View) and b(View, LayoutParams) replace the content view, while a(View, LayoutParams) adds
     * to the existing content.
     */
    @Override
    public void a(View view) {
        super.setContentView(view);
    }

    @Override
    public void a(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void a(boolean enabled) {
        super.setHandleNativeActionModesEnabled(enabled);
    }

    public boolean a(MenuBuilder menu, MenuItem item) {
        return super.onMenuItemSelected(menu, item);
    }

    public View b(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.createView(parent, name, context, attrs);
    }

    public void b_4() {
        super.onStop();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void b(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    public boolean b_5(int featureId) {
        return super.hasWindowFeature(featureId);
    }

    @Override
    public void c() {
        super.onStart();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean c(int featureId) {
        return super.requestWindowFeature(featureId);
    }

    public void d_4(int resId) {
        super.setContentView(resId);
    }

    public boolean d_5() {
        return super.applyDayNight();
    }

    /**
     * Returns null, as annotated, when no view has the requested id.
     */
    @Nullable
    public View e_4(@IdRes int id) {
        return super.findViewById(id);
    }

    public boolean e_5() {
        return super.isHandleNativeActionModesEnabled();
    }

    @Override
    public void f() {
        super.installViewFactory();
    }

    @Override
    public void g() {
        super.invalidateOptionsMenu();
    }

    public void h_3() {
        super.onPostResume();
    }

    @Override
    public void i() {
        super.initWindowDecorActionBar();
    }

    public MenuInflater j_3() {
        return super.getMenuInflater();
    }

    public ActionBar k_3() {
        return super.getSupportActionBar();
    }

    /**
     * Replaces exactly one tag. "android.support.v7.widget.Toolbar" gives an MtToolbar built from
     * the same context and attributes, while a short "Toolbar" or any other name goes to the
     * superclass.
     */
    @Override
    View a(View parent, String name, Context context, AttributeSet attrs) {
        // The literal is the receiver of equals, so a null name fails the test and reaches the
        // superclass instead of throwing.
        if ("android.support.v7.widget.Toolbar".equals(name)) {
            return new MtToolbar(context, attrs);
        }
        // Whatever callActivityOnCreateView returns for the other tags, null included, is returned
        // unchanged.
        return super.callActivityOnCreateView(parent, name, context, attrs);
    }
}
