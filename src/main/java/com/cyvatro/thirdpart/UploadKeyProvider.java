/*
 * A one-method callback the uploader invokes for each file, letting the caller choose every
 * upload's key from the keys already chosen.
 */
package com.cyvatro.thirdpart;

import java.util.List;

/**
 * Names the file a QiniuUploader2 uploads: the key of the file at path, which is the position-th of
 * the list, given the keys named before it.
 */
public interface UploadKeyProvider {
    String getKey(String path, int position, List<String> keys);
}
