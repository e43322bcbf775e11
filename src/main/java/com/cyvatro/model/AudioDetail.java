/*
 * Audio variant of the shared audio/video detail, adding the audio id.
 */
package com.cyvatro.model;

public class AudioDetail extends AVDetail {
    public String audio_id;
}
