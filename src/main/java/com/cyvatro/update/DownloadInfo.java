/*
 * Describes one download: its URL, a numeric id hashed from that URL, the file size and name, an
 * optional notification and task, progress and state counters, a type, a listener and a forced
 * flag. The URL constructor fills the core fields, and the rest are set through setters while the
 * download runs. Parceling carries only title, savePath, fileName and url. An instance rebuilt
 * from a Parcel therefore has no task, listener or notification.
 */
package com.cyvatro.update;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {

    /**
     * The default is NORMAL. UpdateDialog switches its entry to UPDATE before passing it to
     * DownloadManager.
     */
    public static enum DownloadType {
        NORMAL,
        UPDATE,
        DOWNLOAD,
        UPDATE_DL_IN_ADVANCE,
        TaskType
    }

    public DownloadInfo() {
    }

    /**
     * Infos built for the same URL get the same downloadId. name, savePath and title stay null
     * until they are set.
     */
    public DownloadInfo(String url, int fileSize, String fileName, DownloadListener2 downloadListener) {
        this.downloadId = DownloadManager.hashDownloadUrl(url);
        setUrl(url);
        setFileSize(fileSize);
        this.fileName = fileName;

        this.listener = downloadListener;
        this.complete = false;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public DownloadManager.DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadManager.DownloadTask task) {
        this.task = task;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * The argument must be non-null, because isComplete unboxes the field.
     */
    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }


    private int downloadId;
    private String url;
    private int fileSize;
    private String fileName;
    private Notification notification;
    private DownloadManager.DownloadTask task;
    /**
     * This is a boxed Boolean, unlike the primitive forced flag.
     */
    private Boolean complete = false;

    private String name;
    private String savePath = null;
    private String title = null;

    /**
     * Both counters start at 0, and callers assign their meaning through the setters.
     */
    private int state = 0;
    private int progress = 0;
    private DownloadType downloadType = DownloadType.NORMAL;

    /**
     * listener and forced are public, so they can be set directly as well as through setForced.
     */
    public DownloadListener2 listener;
    public boolean forced = false;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. A new field has to be
        // written and read at the same position.
        dest.writeString(this.title);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeString(url);
    }

    /**
     * Android needs this static CREATOR to rebuild instances. newArray only allocates an empty
     * typed array.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {

        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Reads in writeToParcel's order. Every other field keeps its default: downloadId and fileSize
     * are 0, complete is false, listener is null, downloadType is NORMAL.
     */
    public DownloadInfo(Parcel source) {
        this.title = source.readString();
        this.savePath = source.readString();
        this.fileName = source.readString();
        this.url = source.readString();
    }
}
