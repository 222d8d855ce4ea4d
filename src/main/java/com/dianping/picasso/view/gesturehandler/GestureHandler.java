package com.dianping.picasso.view.gesturehandler;

import org.json.JSONArray;

/**
 * Receives the pan and pinch gestures that the Picasso gesture detectors recognise on a view.
 * Positions are in px; the touch point arrays are in dp.
 */
public interface GestureHandler {

    /**
     * state 0 begins the pan, 1 moves it, 2 ends it and 4 cancels it.
     */
    boolean handlePan(float absoluteX, float absoluteY, float locationX, float locationY,
                      float deltaX, float deltaY, float velocityX, float velocityY,
                      int state, JSONArray touchInfos);

    /**
     * type 0 begins the pinch, 1 scales it, 2 ends it and 4 cancels it.
     */
    void handleScale(float scale, float absoluteFocusX, float absoluteFocusY, float focusX, float focusY,
                     JSONArray absPoints, JSONArray locationPoints, int type);
}
