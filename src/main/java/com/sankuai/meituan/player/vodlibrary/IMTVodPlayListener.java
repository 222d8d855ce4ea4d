/*
 * Callbacks a player uses to pass info bundles and numbered events.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;

public interface IMTVodPlayListener {

    void onPlayerInfo(IMTVodPlayer player, Bundle info);

    void onPlayerEvent(IMTVodPlayer player, int event, Bundle extras);

}
