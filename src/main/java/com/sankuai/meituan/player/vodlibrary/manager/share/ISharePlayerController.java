/*
 * Declares storing, reference-counted fetching and releasing of shared players under a Key, as
 * DefSharePlayerController implements it.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;

public interface ISharePlayerController {
    boolean savePlayer(Key key, IMTVodPlayer player);

    IMTVodPlayer getPlayer(Key key);

    boolean removePlayer(IMTVodPlayer player, Key key);
}
