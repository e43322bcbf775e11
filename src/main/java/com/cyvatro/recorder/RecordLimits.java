/*
 * Both limits are floats, so dividing by them gives fractions rather than truncated integers.
 */
package com.cyvatro.recorder;

/**
 * Length limits of a video recording, in milliseconds.
 */
public final class RecordLimits {
    /** The longest recording: 3 minutes. */
    public static final float MAX_DURATION = 3 * 60 * 1000f;

    /** The shortest recording that can be saved: 10 seconds. */
    public static final float MIN_DURATION = 10 * 1000f;

    private RecordLimits() {
    }
}
