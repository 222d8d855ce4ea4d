/*
 * Groups camera sizes by aspect ratio, keeping each ratio's sizes in a sorted set; callers add
 * sizes, then read the known ratios, fetch the sizes under one ratio, or drop a ratio.
 */
package com.sankuai.saas.foundation.camera.camerainterface.camera;

import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SizeMap {

    private final HashMap<AspectRatio, SortedSet<Size>> mRatios = new HashMap<>();

    public boolean add(Size size){
        // Linear scan: a size joins the first existing ratio it matches, so an equal ratio never
        // gets a second key.
        for (AspectRatio ratio : mRatios.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = mRatios.get(ratio);
                if (sizes.contains(size)){
                    // Duplicate size under a matching ratio leaves the map unchanged and reports
                    // false.
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        // No ratio matched, so a new sorted set starts, keyed by this size's own ratio.
        SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        mRatios.put(AspectRatio.of(size.getWidth(), size.getHeight()),
                sizes);
        return true;
    }

    public void clear(){
        mRatios.clear();
    }

    boolean isEmpty(){
        return mRatios.isEmpty();
    }

    public Set<AspectRatio> ratios(){
        return mRatios.keySet();
    }

    public void remove(AspectRatio ratio){
        mRatios.remove(ratio);
    }

    public SortedSet<Size> sizes(AspectRatio ratio){
        // Null when the ratio has no entry.
        return mRatios.get(ratio);
    }

}
