// Stand-in for the React Native debug overlay: a category of debug messages.
package com.facebook.debug.debugoverlay.model;

public class DebugOverlayTag {

    public final String name;
    public final String description;
    public final int color;

    public DebugOverlayTag(String name, String description, int color) {
        this.name = name;
        this.description = description;
        this.color = color;
    }
}
