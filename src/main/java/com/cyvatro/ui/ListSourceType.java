/*
 * Enum of the two origin screens, each constant named after an activity class.
 */
package com.cyvatro.ui;

/**
 * The screen a conversation was opened from (an intent extra).
 */
public enum ListSourceType {
    LetterActivity,
    FootPrintActivity
}
