// Stand-in for the Kwai player engine's (wayne) play-log reporter type: the engine hands each play's log (a key and a JSON value) to it.
package com.kwai.video.waynecommon;

public interface LogReporter {
    void report(String key, String value);
}
