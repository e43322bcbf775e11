package com.xinghai.imitation_ios.dialog;

/**
 * Stand-in for the iOS-style dialog library's ActionSheetCallback (com.xinghai.imitation_ios, not
 * served): index is the chosen button's index, -1 for the cancel button.
 */
public interface ActionSheetCallback {
    void onItemClick(Object sender, String title, int index);
}
