/*
 * Marks a message read and forgets about it: both callback methods are empty, so a refusal or a
 * network failure is neither shown nor retried.
 */
package com.cyvatro.api;

import com.cyvatro.response.ClearRemindResponse;
import com.raldano.kit.api.cache.Callback;

import retrofit2.Call;
import retrofit2.Response;

public class MessageReadApi {

    /**
     * Marks a message read on the server; nothing waits for the reply.
     */
    public static void markRead(String id) {
        // The returned call is thrown away, so it cannot be cancelled.
        UserApi.INSTANCE.markRead(id, new Callback<ClearRemindResponse>() {
            @Override
            public void onResponse(Call<ClearRemindResponse> call, Response<ClearRemindResponse> response, boolean fromCache) {
            }

            @Override
            public void onFailure(Call<ClearRemindResponse> call, Throwable t) {
            }
        });
    }
}
