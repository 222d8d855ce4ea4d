/*
 * Base for page container delegates, holding a context, a container view used for view lookups,
 * and a container whose assignment triggers setupViews. Because of that trigger, setContainerView
 * must come before setContainer. Preloading does nothing here, and reset clears both view
 * references but keeps the context.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.shield.preload.ShieldPreloadInterface;

public abstract class PageContainerBaseDelegate<T extends ViewGroup> implements ShieldPreloadInterface {
    private T container;
    private Context context;
    private View containerView;

    public PageContainerBaseDelegate(Context context) {
        this.context = context;
    }

    public abstract void setupViews();

    public abstract void onDetach();

    /**
     * Subclasses build their views in setupViews, which runs right after the field is set.
     */
    public void setContainer(T container) {
        this.container = container;
        this.setupViews();
    }

    public void setContainerView(View view) {
        this.containerView = view;
    }

    public T getContainer() {
        return this.container;
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void reset() {
        this.container = null;
        this.containerView = null;
    }

    public Context getContext() {
        return this.context;
    }

    public View getContainerView() {
        return this.containerView;
    }
}
