package com.sankuai.meituan.player.vodlibrary;

/**
 * The engine's debug detail of the current play (IMTVodPlayer.getDebugDetail); empty when the
 * player has no engine.
 */
public class DebugInfo {
}
