// Stand-in for the Kwai player engine's (wayne) config lookup type.
package com.kwai.video.waynecommon.a;

public interface a_2 {
    String a(String key);
}
