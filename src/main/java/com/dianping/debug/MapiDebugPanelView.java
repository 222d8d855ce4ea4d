/*
 * A RelativeLayout row for debug screens that inflates a title, a subtitle, a switch and a
 * clickable router text. It shows the switch, the router text or neither according to an action
 * type. Internal listeners installed once in the constructor forward to replaceable fields, so
 * callers can set or swap listeners at any time. XML attributes for texts, switch enablement and
 * action type override the constructor defaults.
 */
package com.dianping.debug;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dataservice.mapi.R;

public class MapiDebugPanelView extends RelativeLayout {

    private TextView titleView;
    private TextView subTitleView;
    private Switch switcher;
    private TextView routerView;

    private View.OnClickListener routerClickListener;
    private CompoundButton.OnCheckedChangeListener switchChangedListener;


    /**
     * Both shorter constructors delegate to the three-argument one, so all setup happens there.
     */
    public MapiDebugPanelView(Context context) {
        this(context, null);
    }

    public MapiDebugPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapiDebugPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_panel_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        switcher = (Switch) findViewById(R.id.switcher);
        routerView = (TextView) findViewById(R.id.tv_router);
        routerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routerClickListener != null) {
                    routerClickListener.onClick(v);
                }
            }
        });
        // Reads the field on every change instead of binding once, so a listener set later is
        // honoured. Checked changes made before setSwitchChangedListener reach no one.
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchChangedListener != null) {
                    switchChangedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // Default before any attributes are read: the switch is shown and the router text is
        // hidden.
        setActionType(0);
        // The values are pixels, not density-independent units, so the spacing looks smaller on
        // dense screens.
        setPadding(0, 20, 0, 20);

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MapiDebugSwitcherView);
            this.setTitle(arr.getString(R.styleable.MapiDebugSwitcherView_titleText));
            this.setSubTitle(arr.getString(R.styleable.MapiDebugSwitcherView_subtitleText));
            this.setRouterText(arr.getString(R.styleable.MapiDebugSwitcherView_routerText));
            // Missing string attributes come back null and leave the text empty. A missing
            // enableSwitch keeps the switch enabled, and a missing actionType gives 0.
            this.setSwitchEnabled(arr.getBoolean(R.styleable.MapiDebugSwitcherView_enableSwitch, true));
            this.setActionType(arr.getInt(R.styleable.MapiDebugSwitcherView_actionType, 0));
            // Returns the TypedArray for reuse, so it must not be read after this call.
            arr.recycle();
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setSubTitle(String subText) {
        subTitleView.setText(subText);
    }

    public void setRouterText(String text) {
        routerView.setText(text);
    }

    public void setSwitchChecked(boolean checked) {
        switcher.setChecked(checked);
    }

    public void setSwitchEnabled(boolean enabled) {
        switcher.setEnabled(enabled);
    }

    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.switchChangedListener = listener;
    }

    public void setRouterClickListener(View.OnClickListener listener) {
        this.routerClickListener = listener;
    }

    /**
     * Any value other than 0, 1 or 2 leaves both views' visibility as it was.
     */
    public void setActionType(int type) {
        switch (type) {
            case 0:
                switcher.setVisibility(VISIBLE);
                routerView.setVisibility(GONE);
                break;
            case 1:
                switcher.setVisibility(GONE);
                routerView.setVisibility(VISIBLE);
                break;
            case 2:
                switcher.setVisibility(GONE);
                routerView.setVisibility(GONE);
                break;
        }
    }
}
