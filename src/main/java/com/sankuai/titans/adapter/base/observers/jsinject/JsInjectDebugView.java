/*
 * Vertical debug panel with a vConsole toggle, a JS-inject toggle and a container of per-selector
 * child toggles. Each fixed switch forwards its changes to a listener field that is read at click
 * time, so listeners may be set before or after inflation. setChildItems rebuilds the child
 * switches from a list of items, and each child reports its selector key and new state through the
 * child listener. The panel only renders and reports: callers own the stored state and push it
 * back with the set…Checked methods.
 */
package com.sankuai.titans.adapter.base.observers.jsinject;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.titans.adapter.base.R;
import com.sankuai.titans.adapter.base.observers.DebugSwitch;
import com.sankuai.titans.config.DebugSelector;

import java.util.List;

public class JsInjectDebugView extends LinearLayout {

    private DebugSwitch vConsoleSwitch;
    private DebugSwitch injectSwitch;
    private LinearLayout childContainer;

    /**
     * Receives the key of the selector whose child switch changed, not its title.
     */
    interface OnSwitchInjectListener {
        void onChildSwitch(String name, boolean on);
    }

    /**
     * These stay null until set; the forwarding wrappers check for null, so clicks made before
     * setup are dropped.
     */
    private DebugSwitch.OnSwitchListener vConsoleListener;
    private DebugSwitch.OnSwitchListener injectListener;
    private OnSwitchInjectListener childInjectListener;

    public JsInjectDebugView(Context context) {
        this(context, null);
    }

    public JsInjectDebugView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsInjectDebugView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jsinject_debug_view, this, true);
        vConsoleSwitch = view.findViewById(R.id.switch_vconsole);
        vConsoleSwitch.setTitle(getResources().getString(R.string.debug_vconsole_title));
        vConsoleSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                if (vConsoleListener != null) {
                    vConsoleListener.onSwitchChanged(on);
                }
            }
        });
        injectSwitch = view.findViewById(R.id.switch_inject);
        injectSwitch.setTitle(getResources().getString(R.string.debug_jsinject_title));
        injectSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                if (injectListener != null) {
                    injectListener.onSwitchChanged(on);
                }
            }
        });
        childContainer = view.findViewById(R.id.switch_inject_child);
    }

    /**
     * Nothing here hides the switch again; its starting visibility comes from the layout.
     */
    public void showInjectSwitch() {
        injectSwitch.setVisibility(VISIBLE);
    }

    public void setVConsoleChecked(boolean checked) {
        vConsoleSwitch.setChecked(checked);
    }

    public void setVConsoleSwitchListener(DebugSwitch.OnSwitchListener listener) {
        vConsoleListener = listener;
    }

    public void setInjectChecked(boolean checked) {
        injectSwitch.setChecked(checked);
    }

    public void setJsInjectSwitchListener(DebugSwitch.OnSwitchListener listener) {
        injectListener = listener;
    }

    public void setChildInjectSwitchListener(OnSwitchInjectListener listener) {
        this.childInjectListener = listener;
    }

    /**
     * Visibility is applied first, so expand=false hides the container even when items is null or
     * empty. With expand=true and a null or empty list, the existing children stay in place; only
     * a non-empty list with expand=true clears and rebuilds them. For example, three items give
     * three switches, each with 10 px top and bottom margins.
     */
    public void setChildItems(boolean expand, List<JsInjectDebugItem> items) {
        childContainer.setVisibility(expand ? VISIBLE : GONE);
        if (items == null || items.size() == 0) {
            return;
        }
        if (!expand) {
            return;
        }
        childContainer.removeAllViews();
        for (final JsInjectDebugItem item : items) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 10;

            DebugSwitch ds = new DebugSwitch(getContext());
            ds.setLayoutParams(layoutParams);
            // The title shows selector.title while the callback reports selector.key; each
            // listener captures its own item through the final loop variable.
            ds.setTitle(item.selector.title);
            ds.setChecked(item.enabled);
            ds.setSwitchListener(new DebugSwitch.OnSwitchListener() {
                @Override
                public void onSwitchChanged(boolean on) {
                    if (childInjectListener != null) {
                        childInjectListener.onChildSwitch(item.selector.key, on);
                    }
                }
            });
            childContainer.addView(ds);
        }
    }

    /**
     * Pairs a selector with its current enabled flag for one child switch; package callers fill in
     * the fields.
     */
    static class JsInjectDebugItem {
        DebugSelector selector;
        boolean enabled;
    }
}
