// Stand-in for React Native's JS stack parser: frames from the JSON objects of a JS error's stack.
package com.facebook.react.devsupport;

import com.facebook.react.devsupport.interfaces.StackFrame;

import org.json.JSONArray;
import org.json.JSONObject;

public class StackTraceHelper {

    /** One frame for each object ({@code file}, {@code methodName}, {@code lineNumber}, {@code column}). */
    public static StackFrame[] a(JSONArray stack) {
        StackFrame[] frames = new StackFrame[stack.length()];
        for (int i = 0; i < frames.length; i++) {
            final JSONObject frame = stack.optJSONObject(i);
            frames[i] = new StackFrame() {
                @Override
                public String a() {
                    return frame.optString("file");
                }

                @Override
                public String b() {
                    return frame.optString("methodName");
                }

                @Override
                public int c() {
                    return frame.optInt("lineNumber", -1);
                }

                @Override
                public int d() {
                    return frame.optInt("column", -1);
                }
            };
        }
        return frames;
    }
}
