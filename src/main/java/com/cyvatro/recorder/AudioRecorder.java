/*
 * Each take runs on its own thread. startRecording opens an AudioRecord and starts a loop that
 * appends PCM after the 44-byte header, and endTake stops that loop, joins the thread and releases
 * the microphone. Every take ends by rewriting the header with the total data size, so the file is
 * a valid WAV after each pause. dataBytes carries over from one take to the next and gives both
 * the append offset and the recorded time. Callbacks from the worker threads are posted to the
 * main handler, while those from start, pause and stop run on the calling thread.
 */
package com.cyvatro.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.cyvatro.app.AppContextProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Records the microphone (AudioRecord, 16-bit mono PCM) into a WAV file in the app's storage, in
 * takes: a pause ends a take and the next start appends to the same file. The level of what is
 * recorded feeds the visualiser; the recorded time is counted up to MAX_SECONDS. convert() encodes
 * the finished WAV to AAC in an .m4a file for upload. In picker mode it holds a picked file, which
 * is uploaded as it is. The listener is called on the main thread.
 */
public class AudioRecorder {
    /** The longest recording: 8 minutes. */
    public static final int MAX_SECONDS = 8 * 60;
    private static final int SAMPLE_RATE = 44100;
    /**
     * 16-bit mono uses 2 bytes per sample, so one second is 44,100 × 2 = 88,200 bytes. The
     * 8-minute limit is 480 × 88,200 = 42,336,000 PCM bytes.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    /**
     * The size of a standard PCM WAV header. Audio data starts at this offset, and encodeAac skips
     * it.
     */
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * 64 kbit/s for the AAC output.
     */
    private static final int AAC_BIT_RATE = 64000;
    /** Below this much free space a recording stops. */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;
    /**
     * Each dequeue waits up to 10 ms for a codec buffer before the encode loop moves on.
     */
    private static final long CODEC_TIMEOUT_US = 10000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Called with no null check by startRecording, the pause and stop paths and convert, so it
     * must be set before any of them.
     */
    private RecorderListener listener;
    /**
     * Null until setVisualizer is called. The record loop skips level updates while it is null.
     */
    private LevelHandler levelHandler;
    private boolean pickerMode;
    /**
     * Null until the first start or loadAudio. Once set, later takes append to the same file.
     */
    private AudioMetadata metadata;
    /**
     * The microphone of the running take. It is set back to null between takes by
     * releaseAudioRecord.
     */
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written by the calling thread and read on every pass of the record loop. volatile makes the
     * loop see the change to false.
     */
    private volatile boolean recording;
    /** PCM bytes in the WAV file. */
    private volatile long dataBytes;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void initPickerMode() {
        pickerMode = true;
    }

    public AudioMetadata loadAudio(String path) {
        // Only the path means anything here. Source, rate, channel and format are all 0, because a
        // picked file is never recorded into.
        metadata = new AudioMetadata(0, 0, 0, 0, path);
        return metadata;
    }

    public void setVisualizer(GLAudioVisualizationView visualizer) {
        levelHandler = new LevelHandler();
        visualizer.linkTo(levelHandler);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a take; throws when the microphone does not start.
     */
    public void startRecording() {
        if (recording) {
            // A second start during a take does nothing.
            return;
        }
        // Only the first take creates the file, named REC_<millis>.wav in the "audio" folder, and
        // resets dataBytes. Later takes keep the count and append.
        if (metadata == null) {
            File dir = new File(AppContextProvider.getStorageDir(context), "audio");
            dir.mkdirs();
            metadata = new AudioMetadata(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, new File(dir, "REC_" + System.currentTimeMillis() + ".wav").getPath());
            dataBytes = 0;
            listener.onFileCreated(true, metadata);
        }
        listener.onInitStart();
        // getMinBufferSize returns a negative error code when the format is not supported, and the
        // max makes sure there is still a buffer of at least 4096 bytes.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, metadata.mChannelConfig, metadata.mAudioFormat), 4096);
        try {
            audioRecord = new AudioRecord(metadata.mAudioSource, metadata.mSampleRateInHz, metadata.mChannelConfig,
                    metadata.mAudioFormat, bufferSize);
            // The constructor can return without throwing while the microphone is still unusable,
            // for example when permission is missing. The state check turns that into the
            // exception handled below.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not initialized");
            }
        } catch (Exception e) {
            // On failure, the half-made AudioRecord is released and onInitError is reported. The
            // file and dataBytes stay as they were, so a later start can still append.
            releaseAudioRecord();
            listener.onInitError(e);
            return;
        }
        listener.onInitFinish();
        // Capture starts before the flag and the thread, so the loop's first read already has data
        // to return.
        audioRecord.startRecording();
        recording = true;
        // The thread reads through its own reference, not the field, which releaseAudioRecord sets
        // to null.
        final AudioRecord record = audioRecord;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, bufferSize);
            }
        }, "AudioRecorder");
        recordThread.start();
        listener.onRecordStart(metadata);
    }

    public void pauseRecording() {
        // The listener hears about a pause only when a take was actually running.
        if (endTake()) {
            listener.onRecordPause();
        }
    }

    /**
     * Ends the recording; true when a recorded file is there.
     */
    public boolean stopRecording() {
        endTake();
        // Without a recorded or loaded file, the method returns false and onRecordStop is not
        // called.
        if (metadata == null) {
            return false;
        }
        listener.onRecordStop();
        return metadata.isFileVaild();
    }

    /**
     * Makes the file to upload and reports it through onConvertFinish.
     */
    public void convert() {
        // Captured now, so the background encode works on this file even if metadata changes
        // afterwards.
        final AudioMetadata audio = metadata;
        // Posted through the same main handler as onConvertFinish. The handler's queue runs in
        // order, so the start callback always comes before the finish.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConvertStart();
            }
        });
        if (pickerMode) {
            // A picked file is uploaded as it is: its converted path is the original path.
            audio.setAudioConvertFilePath(audio.mAudioFilePath);
            postConvertFinish(true, audio);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a trailing ".wav" is replaced. For example, /x/REC_1.wav becomes
                // /x/REC_1.m4a, and a path without .wav just gets ".m4a" added.
                String out = audio.mAudioFilePath.replaceAll("\\.wav$", "") + ".m4a";
                boolean success;
                try {
                    encodeAac(audio.mAudioFilePath, out);
                    audio.setAudioConvertFilePath(out);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                postConvertFinish(success, audio);
            }
        }, "AudioConverter").start();
    }

    public void release() {
        // Ends a running take without calling the listener.
        endTake();
    }

    /**
     * Stops the running take and waits for its file to be complete; false when none was running.
     */
    private boolean endTake() {
        if (!recording) {
            return false;
        }
        // The loop sees false and exits after its current read returns.
        recording = false;
        try {
            // Waits until the loop has written the final header, so dataBytes is settled before
            // the duration is taken. An interrupt is kept as the thread's status rather than
            // swallowed.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The microphone is stopped and released only after the loop no longer reads from it.
        audioRecord.stop();
        releaseAudioRecord();
        // The total of all takes so far, in whole seconds.
        metadata.duration = seconds();
        return true;
    }

    private void releaseAudioRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private int seconds() {
        // Integer division drops the fraction. For example, 132,300 bytes is 1.5 seconds of audio
        // and gives 1.
        return (int) (dataBytes / BYTES_PER_SECOND);
    }

    /**
     * The take's loop on its own thread: appends what the microphone gives to the WAV file until
     * the take ends, the limit is reached or the storage runs short.
     */
    private void record(AudioRecord record, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        File file = new File(metadata.mAudioFilePath);
        // "rw" opens the existing file without truncating it, so the earlier takes stay in place.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The first take starts writing at byte 44, leaving room for the header. A later take
            // continues right after the data that is already there.
            out.seek(WAV_HEADER_SIZE + dataBytes);
            // Starts from the time already recorded, so a resumed take does not report a second
            // that was already shown.
            int lastSecond = seconds();
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative result is an AudioRecord error code, and it ends the take.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                dataBytes += read;
                if (levelHandler != null && read > 0) {
                    levelHandler.onDataReceived(level(buffer, read));
                }
                final int second = seconds();
                if (second != lastSecond) {
                    lastSecond = second;
                    // One onTimeUpdate per new whole second, not one per buffer.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeUpdate(second);
                        }
                    });
                }
                // At 480 seconds the loop stops. pauseRecording is posted to the main thread
                // because endTake joins this thread, and joining from this thread itself would
                // never return.
                if (second >= MAX_SECONDS) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pauseRecording();
                            listener.onMaxTimeReached();
                        }
                    });
                    break;
                }
                // Checked after every buffer against the volume that holds the file.
                if (file.getUsableSpace() < MIN_FREE_BYTES) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStorageNotEnough();
                        }
                    });
                    // Only the loop stops here. recording stays true until a pause, stop or
                    // release calls endTake.
                    break;
                }
            }
            // Reached by every exit from the loop, so the header always matches the data written.
            // An IOException skips it.
            writeWavHeader(out, dataBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loudness of 16-bit samples, from 0 to 1 (their root mean square).
     */
    private static float level(byte[] pcm, int length) {
        double sum = 0;
        // An odd trailing byte is not part of a whole sample and is ignored.
        int samples = length / 2;
        for (int i = 0; i < samples * 2; i += 2) {
            // Little-endian: the low byte is masked, and the high byte is shifted with its sign.
            // For example, the bytes 0x00 and 0x40 give 16384. A buffer made only of such samples
            // has a level of 16384 / 32767, about 0.5.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // An empty read gives 0 rather than dividing by zero.
        return samples == 0 ? 0 : (float) (Math.sqrt(sum / samples) / Short.MAX_VALUE);
    }

    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus the first 8 bytes: the 36 remaining header bytes
        // plus the data.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        // fmt chunk: size 16, format 1 (PCM), 1 channel, 44,100 Hz, 88,200 bytes per second, 2
        // bytes per sample frame, 16 bits per sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16);
        // Recordings of at most about 42 MB fit in the int size field.
        header.put("data".getBytes()).putInt((int) dataBytes);
        out.seek(0);
        out.write(header.array());
    }

    /**
     * Encodes the PCM of a WAV file to AAC (MediaCodec) in an MP4 file (MediaMuxer).
     */
    private static void encodeAac(String wavPath, String outPath) throws IOException {
        // Mono AAC-LC at the recording's own rate, so the PCM goes in without resampling.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BIT_RATE);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try (InputStream in = new FileInputStream(wavPath)) {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The encoder receives raw PCM only, with no header bytes.
            in.skip(WAV_HEADER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[8192];
            long readBytes = 0;
            int track = -1;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer input = codec.getInputBuffer(index);
                        input.clear();
                        // Reads no more than the codec's input buffer can hold.
                        int read = in.read(chunk, 0, Math.min(chunk.length, input.remaining()));
                        // The timestamp comes from the bytes already fed. For example, after
                        // 88,200 bytes it is 1,000,000 µs.
                        long timeUs = readBytes * 1000000L / BYTES_PER_SECOND;
                        // At end of file an empty buffer marked END_OF_STREAM is queued, and no
                        // more input is fed after it.
                        if (read <= 0) {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            input.put(chunk, 0, read);
                            readBytes += read;
                            codec.queueInputBuffer(index, 0, read, timeUs, 0);
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The format change comes before the first encoded buffer. The muxer needs its
                    // track added and must be started before any sample is written, so both happen
                    // here.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Codec-config buffers are skipped, because the output format given to
                    // addTrack already carries that data.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        output.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(track, output, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // The end-of-stream flag on an output buffer means everything has been
                    // encoded.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            muxer.stop();
        } finally {
            codec.release();
            muxer.release();
        }
    }

    private void postConvertFinish(final boolean success, final AudioMetadata audio) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConvertFinish(success, audio);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Hands the recorded level to every layer of the visualiser.
     */
    private static class LevelHandler extends DbmHandler<Float> {
        @Override
        protected void onDataReceivedImpl(Float level, int layersCount, float[] dBmArray, float[] ampsArray) {
            // The same level goes into every layer's dBm and amplitude slot, so all layers move
            // together.
            for (int i = 0; i < layersCount; i++) {
                dBmArray[i] = level;
                ampsArray[i] = level;
            }
        }
    }

    public interface RecorderListener {
        void onInitStart();

        void onInitFinish();

        void onInitError(Exception e);

        void onTimeUpdate(int seconds);

        void onFileCreated(boolean isSuccess, AudioMetadata metadata);

        void onConvertStart();

        void onConvertFinish(boolean isSuccess, AudioMetadata metadata);

        void onRecordPause();

        void onRecordStop();

        void onRecordStart(AudioMetadata metadata);

        void onMaxTimeReached();

        void onStorageNotEnough();
    }
}
