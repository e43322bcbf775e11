package com.cyvatro.ui.player;

/**
 * What a player fragment asks of the screen that hosts it.
 */
public interface PlayerCallback {
    /**
     * Playing failed and the user asked to try again: load the content again.
     */
    void onRetry();

    /**
     * Width over height of the player area.
     */
    float getAspectRatio();
}
