/*
 * Forwards the player's start event to the owning VodPlayerImpl's handleStart, through a final
 * reference to that owner.
 */
package com.kwai.video.ksmediaplayerkit.internal;

class PlaybackStartListener implements com.kwai.video.waynevod.d.i {
    private final VodPlayerImpl owner;

    PlaybackStartListener(VodPlayerImpl playerImpl) {
        this.owner = playerImpl;
    }

    @Override
    public void onStart() {
        owner.handleStart();
    }
}
