/*
 * Shows another user's profile header (avatar, name, city, points, level icon) and lets the
 * signed-in user follow, unfollow or message that user. Views are inflated and wired in every
 * constructor, bind fills them and decides whether the action buttons appear, and clicks go
 * through onClick to toggleFollow or the letter screen. Follow requests run asynchronously and
 * share three flags with the view: followed mirrors the server state, requesting blocks
 * overlapping requests, and detached stops callbacks from touching a header that has left the
 * window. bind must run before the buttons do anything useful, since it is what sets userId.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.FollowAddResponse;
import com.cyvatro.response.FollowDelResponse;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.ListSourceType;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.me.LetterDetailActivity;
import com.cyvatro.utils.ImageUtils;
import com.cyvatro.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class FootPrintHeader extends RelativeLayout implements View.OnClickListener {

    ImageView avatarImg;

    TextView nameText;

    TextView cityText;
    TextView pointText;

    TextView levelText;
    ImageView levelImg;

    ImageView followBtn;

    ImageView letterBtn;

    /**
     * Id of the bound user; bind sets it only when that user is not the signed-in one, and both
     * toggleFollow and the letter screen use it.
     */
    private String userId;

    private String userName;
    /**
     * Last known follow state; taken from bind's status and afterwards flipped only by a valid
     * server response, then used to pick the button icon.
     */
    private boolean followed;

    /**
     * Set when the view leaves the window; the async callbacks return early while it is true so
     * they neither update views nor show toasts for a header that is off screen.
     */
    private boolean detached;

    /**
     * True while a follow or unfollow call is in flight; toggleFollow ignores taps until a
     * callback clears it.
     */
    private boolean requesting;

    public FootPrintHeader(Context context) {
        super(context);

        initViews(context);
    }

    public FootPrintHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public FootPrintHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    /**
     * Each constructor calls this, so the layout children exist and both buttons report clicks to
     * onClick however the view is created.
     */
    private void initViews(Context ctx){
        inflate(ctx, R.layout.foot_print_header, this);

        avatarImg = (ImageView)findViewById(R.id.me_face);
        nameText = (TextView)findViewById(R.id.me_name);
        cityText = (TextView)findViewById(R.id.city_tv);
        pointText = (TextView)findViewById(R.id.point_tv);
        levelText = (TextView)findViewById(R.id.level_tv);
        levelImg = (ImageView)findViewById(R.id.level_img);


        followBtn = (ImageView)findViewById(R.id.ImgFollow);
        letterBtn = (ImageView)findViewById(R.id.ImgLetter);

        followBtn.setOnClickListener(this);
        letterBtn.setOnClickListener(this);
    }

    public void bind(String avatar, String name, String city, String point, Integer level, int status, String userId) {
        AdHelper.loadImage(getContext(), avatarImg, avatar);

        this.userName = name;
        nameText.setText(name);

        cityText.setText(city);

        AdHelper.setFormattedText(getContext(), pointText, R.string.point, point);

        // A null level is shown as level 0.
        levelImg.setImageResource(ImageUtils.getLevelDrawable(getContext(), level==null?0:level));

        // When the profile belongs to the signed-in user both buttons are hidden, and userId and
        // followed are left as they were.
        User u = DBManager.INSTANCE.getUser();
        if(u != null && TextUtils.equals(u.getUser_id(), userId)){
            followBtn.setVisibility(GONE);
            letterBtn.setVisibility(GONE);
        } else {
            // A status of 1 means already followed; any other value counts as not followed.
            followed = (status == 1);
            updateFollowIcon();

            this.userId = userId;

            followBtn.setVisibility(VISIBLE);
            letterBtn.setVisibility(VISIBLE);
        }
    }

    private void updateFollowIcon() {
        if(followed){
            followBtn.setImageResource(R.drawable.icon_follow_cancel);
        } else {
            followBtn.setImageResource(R.drawable.icon_follow);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ImgFollow:
                toggleFollow();
                break;
            case R.id.ImgLetter:
                LetterDetailActivity.start(getContext(), null, userId, userName, ListSourceType.FootPrintActivity);
                break;
            default:
                break;
        }
    }

    private void toggleFollow(){
        User user = DBManager.INSTANCE.getUser();
        // With no signed-in user the tap opens the login screen instead of sending a request.
        if(user == null) {
            LoginActivity.start(getContext());
            return;
        }

        if(userId == null) return;

        // Repeated taps while a request is pending are dropped here.
        if(requesting) return;

        requesting = true;
        if(!followed){
            UserApi.INSTANCE.followAdd(userId, new Callback<FollowAddResponse>() {
                @Override
                public void onResponse(Call<FollowAddResponse> call, Response<FollowAddResponse> response, boolean fromCache) {
                    // The flag is cleared before the detached check, so a header that is attached
                    // again can still send requests.
                    requesting = false;
                    if(detached) return;

                    // Only a non-null body that reports itself valid flips the state and icon;
                    // otherwise the body, which may be null, goes to ErrorHandler and the icon
                    // stays as it was.
                    if(response.body() != null && response.body().isValid()){
                        followed = true;
                        ToastUtils.show(getContext(), getContext().getString(R.string.follow_success));
                        updateFollowIcon();
                    } else {
                        ErrorHandler.handleResponseError(getContext(), response.body());
                    }
                }

                @Override
                public void onFailure(Call<FollowAddResponse> call, Throwable t) {
                    requesting = false;
                    if(detached) return;
                    ErrorHandler.handle(getContext(), t);
                }
            });
        }else{
            UserApi.INSTANCE.followDel(userId, new Callback<FollowDelResponse>() {
                @Override
                public void onResponse(Call<FollowDelResponse> call, Response<FollowDelResponse> response, boolean fromCache) {
                    requesting = false;
                    if(detached) return;

                    if(response.body() != null && response.body().isValid()){
                        followed = false;
                        ToastUtils.show(getContext(), getContext().getString(R.string.follow_cancel_success));
                        updateFollowIcon();
                    } else {
                        ErrorHandler.handleResponseError(getContext(), response.body());
                    }
                }

                @Override
                public void onFailure(Call<FollowDelResponse> call, Throwable t) {
                    requesting = false;
                    if(detached) return;
                    ErrorHandler.handle(getContext(), t);
                }
            });
        }
    }
}
