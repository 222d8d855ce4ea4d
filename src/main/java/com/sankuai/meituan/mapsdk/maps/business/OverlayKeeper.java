/*
 * Remembers map elements so they can later be removed from the map together, or simply forgotten.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OverlayKeeper {

    /**
     * CopyOnWriteArraySet ignores duplicates and lets callers iterate while elements are added or
     * removed.
     */
    private final Set<IMapElement> elements = new CopyOnWriteArraySet<>();

    public void clearOverlays(boolean removeOverlay) {
        if (removeOverlay) {
            // The loop runs over a separate copy, so changes made to elements during the remove
            // calls do not change which elements are visited. elements is emptied afterwards in
            // both modes.
            Set<IMapElement> set = new HashSet<>(elements);
            for (IMapElement element : set) {
                element.remove();
            }
            set.clear();
        }
        elements.clear();
    }

    public void addElement(@NonNull IMapElement overlay) {
        elements.add(overlay);
    }

    public void clear() {
        clearOverlays(false);
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect this keeper.
     */
    public Set<IMapElement> getElements() {
        return elements;
    }

    public void removeElement(@NonNull IMapElement element) {
        elements.remove(element);
    }

}
