/*
 * Empty final class with no members.
 */
package com.meituan.sankuai.navisdk_playback.ui;

public final class PlaybackUiUtil {}
