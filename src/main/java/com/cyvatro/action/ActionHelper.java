/*
 * Sends favourite changes through UserApi and turns each reply into a listener call or an error
 * toast through the shared Reply callback. A reply that arrives while the activity is finishing is
 * dropped, so neither the listener nor ErrorHandler runs. The updateFavorite overloads only choose
 * add or remove from the listener type passed.
 */
package com.cyvatro.action;

import android.app.Activity;

import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.AddFavResponse;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.DelFavResponse;
import com.raldano.kit.api.cache.Callback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds and removes the user's favourites (type "Music", "Video", "Audio", "Activity"). The
 * listener hears of success; a refusal or a failure is shown through ErrorHandler.
 */
public class ActionHelper {

    public interface FavoriteAddListener {
        void onFavoriteAdded();
    }

    public interface FavoriteRemoveListener {
        void onFavoriteRemoved();
    }

    private final Activity activity;

    public ActionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener must not be null: onSuccess calls it without a check.
     */
    public void addFavorite(String id, String type, final FavoriteAddListener listener) {
        UserApi.INSTANCE.addFavorite(id, type, new Reply<AddFavResponse>() {
            @Override
            void onSuccess() {
                listener.onFavoriteAdded();
            }
        });
    }

    public void removeFavorite(String id, String type, final FavoriteRemoveListener listener) {
        UserApi.INSTANCE.removeFavorite(id, type, new Reply<DelFavResponse>() {
            @Override
            void onSuccess() {
                listener.onFavoriteRemoved();
            }
        });
    }

    /**
     * The overload is picked at compile time from the listener's static type; a bare null listener
     * is ambiguous and does not compile.
     */
    public void updateFavorite(String id, String type, FavoriteAddListener listener) {
        addFavorite(id, type, listener);
    }

    public void updateFavorite(String id, String type, FavoriteRemoveListener listener) {
        removeFavorite(id, type, listener);
    }

    /**
     * An inner class, not static, so it can reach the enclosing activity; success means a non-null
     * body whose isValid holds.
     */
    private abstract class Reply<T extends BaseResponse> implements Callback<T> {
        abstract void onSuccess();

        @Override
        public void onResponse(Call<T> call, Response<T> response, boolean fromCache) {
            if (activity.isFinishing()) {
                return;
            }
            T body = response.body();
            if (body != null && body.isValid()) {
                onSuccess();
            } else {
                // body may be null here; ErrorHandler then shows the generic server error.
                ErrorHandler.handleResponseError(activity, body);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (!activity.isFinishing()) {
                ErrorHandler.handle(activity, t);
            }
        }
    }
}
