package com.sankuai.meituan.mapsdk.core.widgets;

import com.sankuai.meituan.mapsdk.core.MapImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map's screen UIs by id: the renderer draws them over the map, and a click that its screen UI
 * query finds on one (by id) goes to that UI's listener.
 */
public class ScreenUIManager {
    public final MapImpl map;
    public final Map<Integer, ScreenUI> screenUIs = new ConcurrentHashMap<>();
    private int nextId = 1;

    public ScreenUIManager(MapImpl map) {
        this.map = map;
    }

    public MapImpl getMap() {
        return map;
    }

    synchronized int add(ScreenUI screenUI) {
        int id = nextId++;
        screenUIs.put(id, screenUI);
        return id;
    }

    void remove(ScreenUI screenUI) {
        screenUIs.remove(screenUI.id);
        if (map.getRenderEngine() != null) {
            map.getRenderEngine().setScreenUi(screenUI.id, null);
        }
        requestRender();
    }

    /** Tells the renderer where the screen UI is drawn now. */
    void update(ScreenUI screenUI) {
        if (map.getRenderEngine() != null) {
            map.getRenderEngine().setScreenUi(screenUI.id, screenUI.getBounds());
        }
        requestRender();
    }

    int getSurfaceWidth() {
        return map.getRenderEngine() != null ? map.getRenderEngine().getWidth() : 0;
    }

    int getSurfaceHeight() {
        return map.getRenderEngine() != null ? map.getRenderEngine().getHeight() : 0;
    }

    void requestRender() {
        if (map.getRenderEngine() != null) {
            map.getRenderEngine().requestRender();
        }
    }

    /** Hands a click on the screen UI of this id to its listener; true when it handled it. */
    public boolean handleClick(int id) {
        ScreenUI screenUI = screenUIs.get(id);
        return screenUI != null && screenUI.clickListener != null && screenUI.clickListener.onScreenUIClicked(screenUI);
    }

    public void clear() {
        screenUIs.clear();
    }

    public interface OnScreenUIClickedListener {
        boolean onScreenUIClicked(ScreenUI screenUi);
    }
}
