/*
 * Runs a multi-file upload in two steps. upload asks the server for a token for the bucket, and on
 * a valid answer put starts one upload per path at once, all sharing that token. Completion
 * callbacks fill a key array by position and count down. The last success reports every key, while
 * the first failure reports its position and silences the rest. Progress callbacks keep one
 * fraction per file and report their mean.
 */
package com.cyvatro.thirdpart;

import com.cyvatro.api.UserApi;
import com.cyvatro.response.GetQiniuTokenResponse;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.raldano.kit.api.cache.Callback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads files to one Qiniu bucket: takes an upload token for the bucket from the server, puts
 * every file through QiniuUploader under the key its UploadKeyProvider names (the server names it
 * when there is no provider), and reports the keys once all files are in.
 */
public class QiniuUploader2 {
    private final String bucket;
    /**
     * Read when put runs, so it must be set before upload.
     */
    private UploadKeyProvider keyProvider;

    public QiniuUploader2(String bucket) {
        this.bucket = bucket;
    }

    public QiniuUploader2 setKeyProvider(UploadKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
        return this;
    }

    public void upload(final List<String> paths, final UploadListener listener) {
        UserApi.INSTANCE.getQiniuToken(bucket, null, new Callback<GetQiniuTokenResponse>() {
            @Override
            public void onResponse(Call<GetQiniuTokenResponse> call, Response<GetQiniuTokenResponse> response, boolean fromCache) {
                GetQiniuTokenResponse body = response.body();
                // A body that is missing, invalid or lacks the token string counts as a token
                // error, not as a failure.
                if (body != null && body.isValid() && body.data != null && body.data.qiniu != null) {
                    put(paths, body.data.qiniu, listener);
                } else {
                    listener.onTokenError(body);
                }
            }

            @Override
            public void onFailure(Call<GetQiniuTokenResponse> call, Throwable t) {
                listener.onError(t);
            }
        });
    }

    /**
     * The first failed file is reported and ends the job; progress is the mean over all files.
     */
    private void put(List<String> paths, String token, final UploadListener listener) {
        // With no paths no upload starts, so no listener method is called after the token arrives.
        final int count = paths.size();
        final String[] keys = new String[count];
        final double[] progress = new double[count];
        // One-element arrays let the anonymous callbacks change shared values, and all callbacks
        // of one job share them.
        final int[] left = {count};
        final boolean[] failed = {false};
        List<String> named = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final int position = i;
            String path = paths.get(i);
            // The provider is given the keys already chosen for the earlier paths, in order, so
            // the file at index i sees i earlier keys.
            String key = keyProvider == null ? null : keyProvider.getKey(path, i, named);
            named.add(key);
            QiniuUploader.getInstance().uploadManager.put(path, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // After a failure, later completions are dropped whether they succeeded or
                    // not, so onSuccess never follows onUploadFailed.
                    if (failed[0]) {
                        return;
                    }
                    if (!info.isOK()) {
                        failed[0] = true;
                        listener.onUploadFailed(info.statusCode, position);
                        return;
                    }
                    // A null key means the server chose it, so it is read from the response's key
                    // field.
                    keys[position] = key != null ? key : response.optString("key");
                    // Only successes count down, so onSuccess fires once, when every file has
                    // succeeded.
                    if (--left[0] == 0) {
                        listener.onSuccess(Arrays.asList(keys));
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    progress[position] = percent;
                    double sum = 0;
                    for (double p : progress) {
                        sum += p;
                    }
                    // Example with three files at 1.0, 0.5 and 0: this reports 1.5 / 3 = 0.5. The
                    // key passed is the current file's.
                    listener.onProgress(key, sum / count);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    // The same listener answers for every file of the job.
                    return listener.isCancelled();
                }
            }));
        }
    }

    public interface UploadListener {
        boolean isCancelled();

        /** The keys of the uploaded files, in the order of the paths. */
        void onSuccess(List<String> keys);

        /** percent runs from 0 to 1 over all files. */
        void onProgress(String key, double percent);

        /** The token request failed. */
        void onError(Throwable throwable);

        /** The server refused the token request. */
        void onTokenError(GetQiniuTokenResponse response);

        /** The file at that position failed with Qiniu's status code. */
        void onUploadFailed(int code, int position);
    }
}
