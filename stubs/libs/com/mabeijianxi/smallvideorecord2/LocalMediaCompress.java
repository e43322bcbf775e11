package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for small-video-record2's LocalMediaCompress (com.mabeijianxi, not served). The library
 * re-encodes with its native FFmpeg; the stand-in writes the output file (in JianXiCamera's folder,
 * else beside the input) as a copy of the input and reports it, so the caller's flow runs.
 */
public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public OnlyCompressOverBean startCompress() {
        OnlyCompressOverBean result = new OnlyCompressOverBean();
        File input = new File(config.getVideoPath());
        String dir = JianXiCamera.getVideoCachePath() != null ? JianXiCamera.getVideoCachePath() : input.getParent();
        File output = new File(dir, System.currentTimeMillis() + ".mp4");
        output.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            result.setVideoPath(output.getAbsolutePath());
            result.setSucceed(true);
        } catch (IOException e) {
            result.setVideoPath(input.getAbsolutePath());
            result.setSucceed(false);
        }
        return result;
    }
}
