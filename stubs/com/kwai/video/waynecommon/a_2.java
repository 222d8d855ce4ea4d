// Stand-in for the Kwai player engine's (wayne) common log sink type.
package com.kwai.video.waynecommon;

public class a_2 {

    /** A logger: verbose, debug, info, warn, error. */
    public interface a_3 {
        void a(String tag, String msg);

        void b(String tag, String msg);

        void c(String tag, String msg);

        void d(String tag, String msg);

        void e(String tag, String msg);
    }
}
