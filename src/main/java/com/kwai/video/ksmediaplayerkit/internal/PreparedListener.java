/*
 * Forwards the player's prepared callback, together with the player instance, to the owning
 * VodPlayerImpl's handlePrepared.
 */
package com.kwai.video.ksmediaplayerkit.internal;

class PreparedListener implements com.kwai.video.player.h.n {
    private final VodPlayerImpl owner;

    PreparedListener(VodPlayerImpl playerImpl) {
        this.owner = playerImpl;
    }

    @Override
    public void onPrepared(com.kwai.video.player.h mediaPlayer) {
        owner.handlePrepared(mediaPlayer);
    }
}
