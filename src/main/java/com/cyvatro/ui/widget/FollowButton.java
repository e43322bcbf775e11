/*
 * updateFollow binds a row's user and state; with a null user, taps do nothing, as after
 * construction. onClick captures the user and the wanted state before calling followAdd or
 * followDel, so the response is applied to the user the tap was for. requesting blocks new taps
 * until that call ends, whether it succeeds or fails.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.utils.ToastUtils;
import com.raldano.kit.api.cache.Callback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Follow / unfollow a user from a list row: the icon shows the state, a tap asks the server to
 * change it and shows the new state once the server agrees. A tap while a request runs is dropped.
 */
public class FollowButton extends ImageView implements View.OnClickListener {
    private boolean followed;
    /**
     * Null until updateFollow gives a user.
     */
    private String userId;
    /**
     * updateFollow does not clear this, so a rebound row still drops taps until the earlier
     * request ends.
     */
    private boolean requesting;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        updateFollow(false, null);
    }

    public void updateFollow(boolean followed, String userId) {
        this.followed = followed;
        this.userId = userId;
        setImageResource(followed ? R.drawable.icon_follow_cancel : R.drawable.icon_follow);
    }

    @Override
    public void onClick(View v) {
        if (userId == null || requesting) {
            return;
        }
        requesting = true;
        // Captured so the callback knows which user and which change it asked for, even if the row
        // is rebound in the meantime.
        final String id = userId;
        final boolean follow = !followed;
        Callback<BaseResponse> callback = new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response, boolean fromCache) {
                requesting = false;
                if (response.body() != null && response.body().isValid()) {
                    ToastUtils.show(getContext(), follow ? R.string.follow_success : R.string.follow_cancel_success);
                    // If the row now shows another user, its icon is left alone; only the same
                    // user gets the new state.
                    if (id.equals(userId)) {
                        updateFollow(follow, id);
                    }
                } else {
                    // A missing or invalid body goes to the common error handler, and the icon
                    // stays unchanged.
                    ErrorHandler.handleResponseError(getContext(), response.body());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.handle(getContext(), t);
            }
        };
        if (follow) {
            UserApi.INSTANCE.followAdd(id, (Callback) callback);
        } else {
            UserApi.INSTANCE.followDel(id, (Callback) callback);
        }
    }
}
