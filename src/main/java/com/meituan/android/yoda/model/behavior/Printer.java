package com.meituan.android.yoda.model.behavior;

import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;

/**
 * Writes the behaviour record's events (start, input, click, slide) to the debug log, and
 * describes the app for the record.
 */
public final class Printer {
    private static final String TAG = "YodaBehavior";

    private Printer() {
    }

    public static void printStart() {
        Log.d(TAG, "start");
    }

    public static void printInput(String viewId, String input) {
        Log.d(TAG, "input " + viewId + " length=" + (input == null ? 0 : input.length()));
    }

    public static void printClick(View view, MotionEvent event) {
        Log.d(TAG, "click " + name(view) + " at " + event.getRawX() + "," + event.getRawY());
    }

    public static void printSlide(View view) {
        Log.d(TAG, "slide " + name(view));
    }

    public static void printMoveDropped() {
        Log.d(TAG, "move dropped");
    }

    /** The app's package and process, as a JSON array. */
    public static String describe(Application application) {
        JSONArray info = new JSONArray();
        info.put(application.getPackageName());
        info.put(application.getApplicationInfo().processName);
        return info.toString();
    }

    private static String name(View view) {
        return view == null ? "null" : view.getClass().getSimpleName() + "#" + view.getId();
    }
}
