/*
 * Adds the row count that ListRequest uses to choose between an overlay and a plain error report.
 */
package com.cyvatro.ui;

/**
 * A list screen that ListRequest reports to: its overlay, and how many rows it shows.
 */
public interface RefreshCallback extends IBaseView {
    int getDataCount();
}
