// Stand-in for the Kwai vod player engine's (wayne vod) native-player query: no native player runs here, so no value is known for any player id (-1).
package com.kwai.video.waynevod.util;

public class b_2 {

    public static void a() {
    }

    public static long a(int playerId, String key) {
        return -1;
    }

    public static int b(int playerId, String key) {
        return -1;
    }
}
