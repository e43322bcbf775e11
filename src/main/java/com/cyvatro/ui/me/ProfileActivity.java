/*
 * Lets the signed-in user edit avatar, nickname, email and sex. On create it reads the stored user
 * and asks the server for fresh info, which fills the form and the `user` field. Picking a photo
 * opens a picker and then a square crop written to a per-user avatar file, and a non-null
 * avatarFile marks a pending avatar change. Saving compares the form with `user` and then does one
 * of three things: it finishes, it posts the profile, or it first fetches a token, uploads the
 * file and posts the face URL before posting the profile. A successful save stores the user in
 * DBManager and posts a UserChangedEvent.
 */
package com.cyvatro.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raldano.kit.api.cache.Callback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.event.UserChangedEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.EditInfoResponse;
import com.cyvatro.response.GetQiniuTokenResponse;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.response.UploadFaceResponse;
import com.cyvatro.thirdpart.QiniuUploader;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.InputValidator;
import com.cyvatro.utils.ToastUtils;
import com.soundcloud.android.crop.Crop;
import com.xinghai.imitation_ios.svprogresshud.ProgressHud;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for editing the signed-in user's avatar, nickname, email and sex.
 */
public class ProfileActivity extends SwipeBackActivity {
    private static final String logTag = "ProfileActivity";

    @Override
    protected String getTagName() {
        return logTag;
    }

    /**
     * Needs no extras, because the screen reads the current user from DBManager itself.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ProfileActivity.class);
        context.startActivity(starter);
    }

    /**
     * These fields are assigned by ButterKnife.bind in onCreate and must not be used before that
     * call.
     */
    @BindView(R.id.titlebar)
    TitleBar titleBar;
    @BindView(R.id.user_face)
    ImageView user_face;
    @BindView(R.id.nick_name_text)
    EditText nick_name_text;
    @BindView(R.id.email)
    EditText emailEt;
    @BindView(R.id.sex)
    TextView sexTv;

    /**
     * Holds the working copy of the stored user and is set only when server info reaches
     * applyUser. While it is null, saveProfile and hasPendingAvatar do nothing.
     */
    private User user;
    /**
     * One HUD is shared by every save step. The error paths and the final responses dismiss it.
     */
    private ProgressHud progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // Must run before titleBar is used below, because it assigns the @BindView fields.
        ButterKnife.bind(this);

        titleBar.getRightText().setText(R.string.save);
        titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {
                saveProfile();
            }
        });

        // Only starts a request, so the form stays empty until a response is applied.
        fetchUserInfo();

        progressHud = new ProgressHud(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetchUserInfo() {
        User cachedUser = DBManager.INSTANCE.getUser();
        // With no stored user the request is skipped, so user stays null and saveProfile returns
        // early.
        if (cachedUser == null) {
            Logger.warn(logTag, "this should not happend.");
            return;
        }

        // A response is applied whether or not fromCache is set. Only bodies with non-null data
        // that pass isValid() reach the form.
        UserApi.INSTANCE.getUserInfo(new Callback<GetUserInfoReponse>() {
            @Override
            public void onResponse(Call<GetUserInfoReponse> call,
                                   Response<GetUserInfoReponse> response,
                                   boolean fromCache) {
                if (response.body() != null) {
                    GetUserInfoReponse userInfoReponse = response.body();
                    if (userInfoReponse.data != null && userInfoReponse.isValid()) {
                        applyUserInfoResponse(userInfoReponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserInfoReponse> call, Throwable error) {
                // Shows no error once the activity is no longer alive, because the reply may
                // arrive after the screen closed.
                if (!isAlive()) {
                    return;
                }

                ErrorHandler.handle(ProfileActivity.this, error);
            }
        });
    }

    private void applyUserInfoResponse(GetUserInfoReponse userInfoReponse) {
        if (!isAlive()) {
            return;
        }

        applyUser(userInfoReponse.data);
    }

    /**
     * Merges server values into the stored user. An empty string or a null sex keeps the stored
     * value, so the server cannot blank a field. The merged user is kept in memory only and
     * reaches DBManager only after a successful save.
     */
    private void applyUser(User userInfo) {
        user = DBManager.INSTANCE.getUser();
        if (!TextUtils.isEmpty(userInfo.getFace())) {
            user.setFace(userInfo.getFace());
        }
        if (!TextUtils.isEmpty(userInfo.getUsername())) {
            user.setUsername(userInfo.getUsername());
        }
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            user.setEmail(userInfo.getEmail());
        }
        if (userInfo.getSex() != null) {
            user.setSex(userInfo.getSex());
        }

        // DiskCacheStrategy.ALL allows the remote face to be cached. The cropped local file in
        // onActivityResult uses NONE instead.
        ImageLoader.with(this)
                .load(user.getFace())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(user_face);

        // The text fields take the response values directly, not the merged ones. An empty
        // username in the response therefore leaves the field empty while user keeps the stored
        // name.
        nick_name_text.setText(userInfo.getUsername());
        emailEt.setText(userInfo.getEmail());

        // sex is an index into R.array.sex. saveProfile compares it with user.getSex() to detect a
        // change.
        sex = user.getSex();
        if (sex != null) {
            sexTv.setText(getResources().getStringArray(R.array.sex)[sex]);
        }
    }

    @OnClick(R.id.user_face)
    public void onClickFace() {
        // Picks a single image, with the camera allowed. The result returns to onActivityResult
        // under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isGif(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Passed to the crop as the maximum width and height in pixels.
     */
    private static final int maxAvatarSize = 640;
    /**
     * Set when a photo is picked and not cleared afterwards. hasPendingAvatar treats any non-null
     * value as a pending change, while saveProfile also requires the file to exist and be
     * non-empty.
     */
    private File avatarFile = null;

    public void createAvatarFile() {
        // The path depends on the signed-in user id, so each account gets its own file. getUser()
        // must return non-null here.
        avatarFile = AppContextProvider.getAvatarFile(this, DBManager.INSTANCE.getUser().getUser_id());
    }

    @OnClick(R.id.sex)
    public void onClickSex() {
        new AlertDialog.Builder(this).setItems(R.array.sex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(logTag, "which=" + which);

                // which is the tapped position in R.array.sex, so that index becomes the selected
                // sex value.
                sex = which;
                sexTv.setText(getResources().getStringArray(R.array.sex)[which]);
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed while an avatar is pending. The dialog shown instead either saves or
        // finishes.
        if (hasPendingAvatar()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Returns true and shows the save dialog as a side effect when a photo has been picked. With
     * no loaded user it always lets back go ahead.
     */
    private boolean hasPendingAvatar() {
        if (user == null) {
            return false;
        }

        boolean shouldNot = false;
        if (avatarFile != null) {
            Logger.info(logTag, "user face change.");
            shouldNot = true;
            showSaveDialog();
        }
        return shouldNot;
    }

    private void showSaveDialog() {
        new AlertDialog.Builder(ProfileActivity.this)
                .setTitle(R.string.tip)
                .setMessage(R.string.if_save_change_profile)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the normal save path. That path finishes right away when nothing
                        // changed, or otherwise after the requests succeed.
                        saveProfile();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Selected sex index. It stays null until the server info or the dialog sets it.
     */
    private Integer sex;

    /**
     * Edits go into newUser, which is cloned from user. Each field is compared against user to
     * decide whether any request is needed.
     */
    private void saveProfile() {
        if (user == null) {
            return;
        }

        final User newUser = (User) user.clone();

        // An empty or unchanged nickname keeps the stored one.
        String inputName = nick_name_text.getText().toString().trim();
        if (TextUtils.isEmpty(inputName) || inputName.equals(user.getUsername())) {
            inputName = null;
        } else {
            newUser.setUsername(inputName);
        }

        // The email is not trimmed and may be empty. An empty address skips validation and, if the
        // stored email is not empty, is sent as a change.
        String inputEmail = emailEt.getText().toString();
        if (!TextUtils.isEmpty(inputEmail) && !InputValidator.isEmail(inputEmail)) {
            ToastUtils.show(ProfileActivity.this, R.string.please_input_valid_email);
            return;
        }
        if (inputEmail.equalsIgnoreCase(user.getEmail())) {
            inputEmail = null;
        } else {
            newUser.setEmail(inputEmail);
        }

        // profile only flags a sex change. It is non-null when the stored sex is null or differs
        // from the selection: stored 0 with selected 1 gives "1".
        String profile = null;
        if (user.getSex() == null) {
            profile = "" + sex;
        } else {
            if (sex.intValue() != user.getSex().intValue()) {
                profile = "" + sex;
            }
        }
        // newUser carries the current selection even when it is unchanged.
        newUser.setSex(sex);

        // A non-empty avatar file takes priority and runs the whole chain: token, upload, face
        // URL, then profile post. Without one, the screen just finishes when neither nickname,
        // email nor sex changed.
        if (avatarFile != null && avatarFile.exists() && avatarFile.length() > 0) {
            uploadAvatar(newUser);
        } else if (inputName == null && inputEmail == null && profile == null) {
            Logger.debug(logTag, "no change don't need post network.");
            finish();
        } else {
            postProfileUpdate(newUser);
        }
    }

    /**
     * Sends newUser's name, email and sex. Only a valid reply saves newUser, announces it on the
     * EventBus and closes the screen. Invalid or failed replies leave the screen open.
     */
    private void postProfileUpdate(final User newUser) {
        if (!progressHud.isShowing()) {
            progressHud.show();
        }

        UserApi.INSTANCE.editInfo(newUser.getUsername(), newUser.getEmail(), newUser.getSex(),
                new Callback<EditInfoResponse>() {
                    @Override
                    public void onResponse(Call<EditInfoResponse> call,
                                           Response<EditInfoResponse> response,
                                           boolean fromCache) {
                        if (!isAlive()) {
                            return;
                        }

                        progressHud.dismiss();

                        EditInfoResponse reponse = response.body();
                        if (reponse != null && reponse.isValid()) {
                            DBManager.INSTANCE.saveUser(newUser);
                            ToastUtils.show(ProfileActivity.this, R.string.modify_profile_success);
                            EventBus.getDefault().post(new UserChangedEvent(newUser));
                            finish();
                        } else {
                            ErrorHandler.handleResponseError(ProfileActivity.this, reponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<EditInfoResponse> call, Throwable error) {
                        if (!isAlive()) {
                            return;
                        }

                        progressHud.dismiss();
                        ErrorHandler.handle(ProfileActivity.this, error);
                    }
                });
    }

    /**
     * First step of the avatar chain: requests an upload token for the avatar file name under
     * "images" and passes it to uploadAvatarFile. A failed or invalid reply dismisses the HUD and
     * stops the chain.
     */
    private void uploadAvatar(final User newUser) {
        progressHud.show();

        UserApi.INSTANCE.getQiniuToken("images", avatarFile.getName(),
                new Callback<GetQiniuTokenResponse>() {
                    @Override
                    public void onResponse(Call<GetQiniuTokenResponse> call,
                                           Response<GetQiniuTokenResponse> response,
                                           boolean fromCache) {
                        if (!isAlive()) {
                            return;
                        }
                        GetQiniuTokenResponse reponse = response.body();
                        if (reponse != null && reponse.isValid()) {
                            String token = reponse.data.qiniu;
                            uploadAvatarFile(newUser, token);
                        } else {
                            progressHud.dismiss();
                            ErrorHandler.handleResponseError(ProfileActivity.this, reponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetQiniuTokenResponse> call,
                                          Throwable error) {
                        if (!isAlive()) {
                            return;
                        }

                        progressHud.dismiss();
                        ErrorHandler.handle(ProfileActivity.this, error);
                    }
                });
    }

    private void uploadAvatarFile(final User newUser, String token) {
        Logger.info(logTag, "upload avatar path =" + avatarFile.getAbsolutePath());
        // The upload key is the file name, which postFaceUrl later sends to the server as well.
        QiniuUploader.getInstance().uploadManager.put(avatarFile.getAbsolutePath(), avatarFile.getName(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Logger.info(logTag, "complete key=", key, ",info=", info, "reponse=", response);
                // Only a successful upload continues to postFaceUrl. Otherwise the chain ends with
                // a toast.
                if (info.isOK()) {
                    postFaceUrl(newUser);
                } else {
                    progressHud.dismiss();
                    ToastUtils.show(ProfileActivity.this, R.string.upload_error);
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Logger.debug(logTag, key + ": " + percent);
                    }
                }, null));
    }

    /**
     * Reports the uploaded file name and stores the returned face URL in newUser, then saves and
     * broadcasts it. It then calls postProfileUpdate so the name, email and sex are posted too.
     * The avatar is therefore already saved even if the later profile post fails.
     */
    private void postFaceUrl(final User newUser) {
        UserApi.INSTANCE.uploadFace(avatarFile.getName(), new Callback<UploadFaceResponse>() {
            @Override
            public void onResponse(Call<UploadFaceResponse> call,
                                   Response<UploadFaceResponse> response,
                                   boolean fromCache) {
                if (!isAlive()) {
                    return;
                }
                progressHud.dismiss();

                UploadFaceResponse reponse = response.body();
                if (reponse != null && reponse.isValid()) {
                    newUser.setFace(reponse.data.face);

                    DBManager.INSTANCE.saveUser(newUser);
                    EventBus.getDefault().post(new UserChangedEvent(newUser));

                    postProfileUpdate(newUser);
                } else {
                    progressHud.dismiss();
                    ErrorHandler.handleResponseError(getHostActivity(), reponse);
                }
            }

            @Override
            public void onFailure(Call<UploadFaceResponse> call, Throwable error) {
                if (!isAlive()) {
                    return;
                }

                ErrorHandler.handle(ProfileActivity.this, error);
                progressHud.dismiss();
            }
        });
    }

    /**
     * Handles two steps in turn: the picker result starts a square crop into avatarFile, and the
     * crop result previews that file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (!(resultCode == Activity.RESULT_OK && data != null)) {
                return;
            }

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() <= 0) {
                return;
            }

            String photoPath = selectList.get(0).getPath();

            // Must run before the crop so that avatarFile holds the destination path.
            createAvatarFile();

            Crop.of(Uri.parse("file://" + photoPath),
                    Uri.parse("file://" + avatarFile.getAbsolutePath()))
                    .asSquare()
                    .withMaxSize(maxAvatarSize, maxAvatarSize)
                    .start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Logger.verbose(logTag, "---photo croped:" + avatarFile.getAbsolutePath());

            // Disk caching is off because every crop rewrites the same per-user path, and a cache
            // entry for that path could show the previous image.
            ImageLoader.with(this)
                    .load(avatarFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .circleCrop()
                    .into(user_face);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
