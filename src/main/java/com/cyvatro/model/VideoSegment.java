/*
 * Describes one recorded video segment (its index, file, format and recorded duration) and can
 * travel through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: int, serializable File, String, long. Changing one without the other shifts every later
 * read.
 */
package com.cyvatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 视频分段文件
 */
public class VideoSegment implements Parcelable {

    /**
     * Both constructors assign every field, so these initial values are always replaced.
     */
    public int index = 1;//段落
    public File videoFile = null;//分段文件
    public String format = "mp4";//视频格式
    public long duration = 0;//录制的时长

    public VideoSegment(int index, File videoFile, String format, long duration) {
        this.index = index;
        this.videoFile = videoFile;
        this.format = format;
        this.duration = duration;
    }

    protected VideoSegment(Parcel in) {
        index = in.readInt();
        // File is Serializable, so it is written with writeSerializable and cast back after
        // reading.
        videoFile = (File) in.readSerializable();
        format = in.readString();
        duration = in.readLong();
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<VideoSegment> CREATOR = new Creator<VideoSegment>() {
        @Override
        public VideoSegment createFromParcel(Parcel in) {
            return new VideoSegment(in);
        }

        @Override
        public VideoSegment[] newArray(int size) {
            return new VideoSegment[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeSerializable(videoFile);
        dest.writeString(format);
        dest.writeLong(duration);
    }
}
