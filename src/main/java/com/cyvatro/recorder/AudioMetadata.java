/*
 * Describes one recording: the capture settings given to the constructor, the recorded file path,
 * a duration and an optional converted-file path. It is Parcelable so it can be passed between
 * Android components, which means writeToParcel and the Parcel constructor must handle the same
 * seven fields in the same order. isFileVaild checks that the recorded file exists and has
 * content. delFile removes the recorded file and, if one is set, the converted file.
 */
package com.cyvatro.recorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvatro.proguard.IKeepClass;

import java.io.File;

public class AudioMetadata implements Parcelable, IKeepClass {
    /**
     * 录音源
     */
    public int mAudioSource;
    /**
     * 录音的采样率
     */
    public int mSampleRateInHz;
    /**
     * 选择录音的声道
     */
    public int mChannelConfig;
    /**
     * 指定音频量化位数
     */
    public int mAudioFormat;
    /**
     * 录音文件
     */
    public String mAudioFilePath;

    /**
     * Not set by either constructor except when read from a Parcel; stays 0 until assigned.
     */
    public int duration;

    /**
     * Null until setAudioConvertFilePath is called; delFile skips it while null.
     */
    private String mAudioConvertFilePath;


    /**
     * The values are stored as given, with no checks; duration and the converted path stay unset.
     */
    public AudioMetadata(int mAudioSource, int mSampleRateInHz, int mChannelConfig, int mAudioFormat, String mAudioFilePath) {
        this.mAudioSource = mAudioSource;
        this.mSampleRateInHz = mSampleRateInHz;
        this.mChannelConfig = mChannelConfig;
        this.mAudioFormat = mAudioFormat;
        this.mAudioFilePath = mAudioFilePath;
    }

    @Override
    public String toString() {
        return "AudioMetadata{" +
                "mAudioSource=" + mAudioSource +
                ", mSampleRateInHz=" + mSampleRateInHz +
                ", mChannelConfig=" + mChannelConfig +
                ", mAudioFormat=" + mAudioFormat +
                ", mAudioFilePath='" + mAudioFilePath + '\'' +
                ", duration=" + duration +
                ", mAudioConvertFilePath='" + mAudioConvertFilePath + '\'' +
                '}';
    }

    public String getAudioConvertFilePath() {
        return mAudioConvertFilePath;
    }

    public void setAudioConvertFilePath(String audioConvertFilePath) {
        this.mAudioConvertFilePath = audioConvertFilePath;
    }

    /**
     * false when the path is null, the path does not exist, the path is a directory, or the file
     * has zero length.
     */
    public boolean isFileVaild() {
        if (mAudioFilePath != null) {
            File audioFile = new File(mAudioFilePath);
            return audioFile.exists() && audioFile.isFile() && audioFile.length() > 0;
        }
        return false;
    }

    /**
     * Each path is handled on its own, so a missing recorded file does not prevent deleting the
     * converted one.
     */
    public void delFile() {
        if (mAudioFilePath != null) {
            delFile(mAudioFilePath);
        }
        if (mAudioConvertFilePath != null) {
            delFile(mAudioConvertFilePath);
        }
    }

    /**
     * Only regular files are removed; a nonexistent path or a directory is left untouched.
     */
    private void delFile(String oneFile) {
        File audioFile = new File(oneFile);
        if (audioFile.exists() && audioFile.isFile()) {
            audioFile.delete();
        }
    }

    /**
     * 0 because the parcel carries no file descriptors, only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: four ints, path, duration, converted path. The Parcel constructor reads in
     * exactly this order, so adding or reordering a field here requires the same change there.
     * Null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mAudioSource);
        dest.writeInt(this.mSampleRateInHz);
        dest.writeInt(this.mChannelConfig);
        dest.writeInt(this.mAudioFormat);
        dest.writeString(this.mAudioFilePath);
        dest.writeInt(this.duration);
        dest.writeString(this.mAudioConvertFilePath);
    }

    /**
     * Mirror of writeToParcel; reading in a different order would shift every later value into the
     * wrong field.
     */
    protected AudioMetadata(Parcel in) {
        this.mAudioSource = in.readInt();
        this.mSampleRateInHz = in.readInt();
        this.mChannelConfig = in.readInt();
        this.mAudioFormat = in.readInt();
        this.mAudioFilePath = in.readString();
        this.duration = in.readInt();
        this.mAudioConvertFilePath = in.readString();
    }

    /**
     * Android locates this through the public static field named CREATOR when rebuilding instances
     * or typed arrays from a Parcel.
     */
    public static final Creator<AudioMetadata> CREATOR = new Creator<AudioMetadata>() {
        @Override
        public AudioMetadata createFromParcel(Parcel source) {
            return new AudioMetadata(source);
        }

        @Override
        public AudioMetadata[] newArray(int size) {
            return new AudioMetadata[size];
        }
    };
}
