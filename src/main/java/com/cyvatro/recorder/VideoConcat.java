/*
 * Concatenates MP4 files by copying compressed samples. For each input, a MediaExtractor selects
 * every track, and each sample is written to the muxer track of the same MIME type, with its time
 * moved by the running offset offsetUs. The muxer's tracks come from the first input only. The
 * muxer starts after all of them are added, because MediaMuxer needs every track added before any
 * write.
 */
package com.cyvatro.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins recorded MP4 segments into one MP4 without re-encoding: the samples of every segment's
 * tracks are copied in order (MediaExtractor to MediaMuxer), each segment shifted to start where
 * the one before ended. The first segment's tracks make the output's tracks.
 */
public final class VideoConcat {
    private static final int BUFFER_SIZE = 1024 * 1024;

    private VideoConcat() {
    }

    public static void concat(Context context, String out, String[] in) throws IOException {
        MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Maps each MIME type to a muxer track index, filled only from the first input.
        Map<String, Integer> outTracks = new HashMap<>();
        // One reused buffer, so each sample must fit in 1 MiB.
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        try {
            for (int s = 0; s < in.length; s++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(in[s]);
                    int[] trackMap = new int[extractor.getTrackCount()];
                    long durationUs = 0;
                    for (int t = 0; t < trackMap.length; t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (s == 0) {
                            outTracks.put(mime, muxer.addTrack(format));
                        }
                        // A later input's track whose MIME type the first input lacks maps to -1;
                        // its samples are read but not written.
                        trackMap[t] = outTracks.containsKey(mime) ? outTracks.get(mime) : -1;
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            // The longest track sets the segment's length.
                            durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                        }
                        extractor.selectTrack(t);
                    }
                    if (s == 0) {
                        muxer.start();
                    }
                    long lastUs = 0;
                    while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                        int track = trackMap[extractor.getSampleTrackIndex()];
                        info.offset = 0;
                        info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                        // Only the sync flag carries over, as the muxer's key-frame flag.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        if (track >= 0) {
                            muxer.writeSampleData(track, buffer, info);
                        }
                        lastUs = Math.max(lastUs, extractor.getSampleTime());
                        extractor.advance();
                        // the next sample is read from the buffer's start again
                        buffer.clear();
                    }
                    // The next input starts after this one. With a 3,000,000 µs duration it starts
                    // at offsetUs + 3,000,000. Without any duration key, it starts 1 µs after the
                    // latest sample time.
                    offsetUs += Math.max(durationUs, lastUs + 1);
                } finally {
                    // Released for every input, even when reading fails.
                    extractor.release();
                }
            }
            muxer.stop();
        } finally {
            // The muxer is released on every path, including when an input throws.
            muxer.release();
        }
    }
}
