/*
 * Builds the compatibility delegate that GAAppCompatUtil returns for API levels 14 to 22, and
 * changes how layout tags become views. The package-private override a(View, String, Context,
 * AttributeSet) answers thirteen tag names with Nova widget instances and hands every other name
 * to callActivityOnCreateView. Each public short-named method makes exactly one superclass call
 * through super and returns its result unchanged, so apart from the tag swap the behaviour is the
 * superclass's.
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

import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaCheckBox;
import com.dianping.widget.view.NovaFrameLayout;
import com.dianping.widget.view.NovaGridView;
import com.dianping.widget.view.NovaImageButton;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaLinearLayout;
import com.dianping.widget.view.NovaListView;
import com.dianping.widget.view.NovaRecyclerView2;
import com.dianping.widget.view.NovaRelativeLayout;
import com.dianping.widget.view.NovaScrollView;
import com.dianping.widget.view.NovaTableLayout;
import com.dianping.widget.view.NovaTextView;

/**
 * 布局中的常用控件替换为对应的Nova控件，其余方法直接交给父类实现
 */
public class GAAppCompatDelegateV14 extends AppCompatDelegateImplV14 {

    /**
     * Passes the context, window and callback straight to AppCompatDelegateImplV14; this class
     * declares no fields, so all delegate state lives in the superclass.
     */
    public GAAppCompatDelegateV14(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    /**
     * The forwarders call through super, which Java binds to the superclass body, so a subclass
     * that overrides startSupportActionMode or any other standard name does not change what these
     * short-named methods run.
     */
    @Override
    public ActionMode a(@NonNull ActionMode.Callback callback) {
        return super.startSupportActionMode(callback);
    }

    public View a(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * a_4 and b_4 forward to onDestroy and onStop and add no checks, so any ordering between
     * onCreate, onStart, onStop and onDestroy is kept only by the caller.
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

    @Override
    public void a(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    /**
     * a(View) and b(View, LayoutParams) both set the content view, while a(View, LayoutParams)
     * adds to it instead of replacing it; the overloads share names and differ only by argument
     * list.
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

    /**
     * b_5 only asks whether a window feature is present, while c(int) requests one and returns the
     * superclass's answer.
     */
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
     * The result can be null, as the annotation allows, for example when no view in the hierarchy
     * has that id.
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
     * Chooses the view for one layout tag by exact string match: "TextView" yields a NovaTextView
     * built from the same context and attributes, while "android.widget.TextView" matches no case
     * and goes to the superclass. Every case returns at once, so no case falls through to the
     * next.
     */
    @Override
    View a(View parent, String name, Context context, AttributeSet attrs) {
        // A switch on a String calls name.hashCode() first, so a null name throws
        // NullPointerException before any case is tried.
        switch (name) {
            case "TextView":
                return new NovaTextView(context, attrs);
            case "ImageView":
                return new NovaImageView(context, attrs);
            case "Button":
                return new NovaButton(context, attrs);
            case "CheckBox":
                return new NovaCheckBox(context, attrs);
            case "ImageButton":
                return new NovaImageButton(context, attrs);
            case "LinearLayout":
                return new NovaLinearLayout(context, attrs);
            case "RelativeLayout":
                return new NovaRelativeLayout(context, attrs);
            case "TableLayout":
                return new NovaTableLayout(context, attrs);
            case "FrameLayout":
                return new NovaFrameLayout(context, attrs);
            case "ListView":
                return new NovaListView(context, attrs);
            case "GridView":
                return new NovaGridView(context, attrs);
            case "ScrollView":
                return new NovaScrollView(context, attrs);
            // Only the full support-library class name matches; a bare "RecyclerView" tag is not
            // replaced. This level-14 delegate builds NovaRecyclerView2, whereas
            // GAAppCompatDelegateV23 builds NovaRecyclerView.
            case "android.support.v7.widget.RecyclerView":
                return new NovaRecyclerView2(context, attrs);
        }
        // Reached for every name outside the thirteen cases; whatever callActivityOnCreateView
        // returns, null included, is returned unchanged.
        return super.callActivityOnCreateView(parent, name, context, attrs);
    }
}
