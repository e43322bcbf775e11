/*
 * Gives the helper and the screens access to the layout and gesture control. isSwipeBackEnabled is
 * read once, right after the layout is attached.
 */
package com.cyvatro.ui.lib;

/**
 * A screen that a swipe from its left edge closes.
 */
public interface SwipeBackable {
    SwipeBackLayout getSwipeBackLayout();

    void setGestureEnabled(boolean enabled);

    void scrollToFinish();

    /** A screen that returns false keeps its content still: the gesture is off from the start. */
    default boolean isSwipeBackEnabled() {
        return true;
    }
}
