/*
 * A single callback that supplies the saved file's name.
 */
package com.cyvatro.update;

/**
 * Names the file a DownloadInfo is saved to, inside the folder its fileName holds.
 */
public interface DownloadListener2 {
    String getApkName();
}
