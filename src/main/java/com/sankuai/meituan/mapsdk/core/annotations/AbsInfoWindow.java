/*
 * Builds and mounts the view of a marker's info window inside a FrameLayout container tied to the
 * map container, which is held by a weak reference. attach() first calls updateContent(), which
 * asks the manager's InfoWindowAdapter for a whole window, then for inner contents wrapped in a
 * box layout, and otherwise falls back to an inflated default layout. updateDefaultContent() then
 * fills that default layout from the marker's title and snippet. The chosen view is measured at
 * its natural size and added to the container, and when the manager has a click listener the
 * container records the ACTION_DOWN position and reports it with the click.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.mtmapadapter.R;

import java.lang.ref.WeakReference;

/**
 * model-infowindow，抽象信息窗口。
 * 提供基本配置和样式
 */

public abstract class AbsInfoWindow implements IInfoWindow {
    public boolean visible;
    public FrameLayout container;
    public WeakReference<ViewGroup> mapViewRef;
    public View contentView;
    public boolean usingDefaultContent;
    public final IMarkerExt marker;
    public final InfoWindowManager manager;
    /**
     * Position of the last ACTION_DOWN inside the container, cut to whole pixels; it is reported
     * with the next click and then reset to 0.
     */
    public int touchX;
    public int touchY;

    public AbsInfoWindow(IMarkerExt marker, InfoWindowManager manager) {
        this.marker = marker;
        this.manager = manager;
        // Only the map container is held weakly; the window's own container is created from its
        // context right away, so the map container must exist at construction.
        mapViewRef = new WeakReference<>(manager.getMapView().getMapContainer());
        container = new FrameLayout(mapViewRef.get().getContext());
        container.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 创建默认的SimpleInfoWindow样式
     * 仅生成View，不添加到地图上
     */
    private View createDefaultContent() {
        if (mapViewRef.get() == null || container == null) {
            return null;
        }
        // Set before inflating so that updateDefaultContent() treats the returned view as the
        // built-in layout.
        usingDefaultContent = true;
        // The container is passed only to supply layout params; attachToRoot false leaves the view
        // detached until attach() adds it.
        return LayoutInflater.from(mapViewRef.get().getContext()).inflate(R.layout.mtmapsdk_infowindow_content, container, false);
    }

    /**
     * 更新默认的SimpleInfoWindow样式
     * 在view中找到title、description，再设置对应的文字内容
     */
    private void updateDefaultContent() {
        // Only the built-in layout has the title and description views, so content supplied by the
        // adapter is left untouched.
        if (!usingDefaultContent || contentView == null) {
            return;
        }
        TextView title = null;
        TextView description = null;
        title = contentView.findViewById(R.id.infowindow_title);
        description = contentView.findViewById(R.id.infowindow_description);
        String titleContent = marker.getTitle();
        String descriptionContent = marker.getSnippet();
        boolean hasTitle = !TextUtils.isEmpty(titleContent);
        boolean hasDescription = !TextUtils.isEmpty(descriptionContent);
        // Example: title "A" with an empty snippet shows only the title row, while an empty title
        // and an empty snippet hide the whole content view.
        if (!hasTitle && !hasDescription) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (title != null) {
                if (hasTitle) {
                    title.setText(marker.getTitle());
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            }
            if (description != null) {
                if (hasDescription) {
                    description.setText(marker.getSnippet());
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void updateContent() {
        MTMap.InfoWindowAdapter adapter = manager.getInfoWindowAdapter();
        if (adapter != null) {
            View content = null;
            //首先需要判断InfoWindowAdapter是否有设定整个窗口
            usingDefaultContent = false;
            content = adapter.getInfoWindow(new Marker(marker));
            if (content == null) {
                //再查看是否有设置InfoWindowAdapter的内容
                View infoWindow = adapter.getInfoContents(new Marker(marker));
                if (infoWindow != null && mapViewRef.get().getContext() != null) {
                    // Adapter contents are wrapped in the box layout and first detached from any
                    // earlier parent, because a view may have only one parent.
                    View container = LayoutInflater.from(mapViewRef.get().getContext()).inflate(R.layout.mtmapsdk_info_window_box, null);
                    if (infoWindow.getParent() != null) {
                        ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
                    }
                    ((ViewGroup) container).addView(infoWindow);
                    content = container;
                }
            }
            // Earlier content is taken out of the container, and the container off the map
            // container, before the new view replaces it; the new content may be null here, which
            // leads to the default layout.
            if (contentView != null && container != null && mapViewRef.get() != null) {
                //移除旧的contentView，并将容器从地图上移除
                container.removeView(contentView);
                mapViewRef.get().removeView(container);
            }
            contentView = content;
        }
        // Reached with no adapter, or with an adapter that returned neither a window nor contents.
        if (contentView == null) {
            contentView = createDefaultContent();
        }
        if (usingDefaultContent) {
            //当前使用默认的简单InfoWindow的装载容器，移除确保其不在地图上
            mapViewRef.get().removeView(container);
        }
        if (container != null) {
            // Listeners are set only if a click listener exists now; the click handler fetches the
            // listener again, so it reports to whichever one is current.
            if (manager.getOnInfoWindowClickListener() != null) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MTMap.OnInfoWindowClickListener listener = manager.getOnInfoWindowClickListener();
                        if (listener != null) {
                            listener.onInfoWindowClick(new Marker(marker));
                            listener.onInfoWindowTouch(view.getWidth(), view.getHeight(), touchX, touchY);
                            // Reset so that a later click with no recorded touch reports 0, 0.
                            touchY = touchX = 0;
                        }
                    }
                });
                container.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //记录infoWindow点击位置
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            touchX = (int) motionEvent.getX();
                            touchY = (int) motionEvent.getY();
                        }
                        // Returning false lets the event go on, so the click listener still fires.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void attach() {
        // Content must be chosen before the default texts are filled, since updateContent()
        // decides whether the default layout is in use.
        updateContent();
        updateDefaultContent();
        if (container != null && contentView != null) {
            // UNSPECIFIED in both directions measures the content at its natural size, and that
            // size becomes its layout params.
            int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int widthWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(viewWidth, widthWidth);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight()
            );
            // Detached from any earlier parent first, because addView fails for a view that
            // already has one.
            ViewParent viewParent = contentView.getParent();
            if (viewParent != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }

            container.addView(contentView, fp);
        }
    }
}
