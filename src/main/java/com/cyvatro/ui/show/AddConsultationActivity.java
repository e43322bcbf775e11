/*
 * Form screen for creating a consultation with an optional poster image. The title bar's right
 * action starts uploadPoster. That uploads the chosen image first and then calls
 * submitConsultation with the uploaded path, or submits at once with null when no poster is set.
 * submitConsultation checks that five text fields are filled and then calls UserApi. On success
 * the activity returns RESULT_OK to the caller that started it through start. The progress overlay
 * stays up from the start of the upload until the request finishes or fails. While it shows, the
 * back button asks for confirmation before it cancels and leaves.
 */
package com.cyvatro.ui.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.raldano.kit.api.cache.Callback;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.log.Logger;
import com.cyvatro.response.AddConsultationResponse;
import com.cyvatro.response.GetQiniuTokenResponse;
import com.cyvatro.thirdpart.QiniuUploader2;
import com.cyvatro.thirdpart.UploadKeyProvider;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.FileUtils;
import com.cyvatro.utils.TimeUtils;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;
import com.xinghai.imitation_ios.svprogresshud.ProgressHud;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddConsultationActivity extends SwipeBackActivity {
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.title)
    EditText titleEt;
    @BindView(R.id.stime)
    EditText stimeEt;
    @BindView(R.id.city)
    EditText cityEt;
    @BindView(R.id.address)
    EditText addressEt;
    @BindView(R.id.description)
    EditText descriptionEt;
    @BindView(R.id.poster)
    ImageView posterImg;
    private String posterPath;
    private ProgressHud progressHud;
    /**
     * Volatile, so the value set by cancelUpload on the UI thread is visible to isCancelled even
     * when the uploader calls it from another thread.
     */
    private volatile boolean uploadCancelled = false;

    /**
     * Started for a result so that the caller sees RESULT_OK after a consultation has been added.
     */
    public static void start(Activity context, int requestCode) {
        Intent starter = new Intent(context, AddConsultationActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consulation);
        ButterKnife.bind(this);
        titlebar.getRightText().setText(R.string.add);
        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction action) {
                uploadPoster();
            }
        });
        progressHud = new ProgressHud(this);
    }

    @Override
    protected String getTagName() {
        return "AddConsultationActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected item becomes the poster. The gallery is limited to one image
        // anyway.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            Logger.debug(logTag, "---photo selected:" + selectList);
            if (selectList != null && selectList.size() > 0) {
                posterPath = selectList.get(0).getPath();
                Glide.with(this).load(new File(posterPath)).into(posterImg);
            }
        }
    }

    @OnLongClick(R.id.poster)
    public boolean longClickPoster() {
        Logger.e(logTag, "long click poster");
        // Any choice in the sheet clears the poster path, so a later submit goes out without an
        // image, and the placeholder drawable comes back.
        new ActionSheet(null, null, getString(R.string.delete),
                null, null, this,
                ActionSheet.DialogStyle.ActionSheet, new ActionSheetCallback() {
            @Override
            public void onItemClick(Object sender, String itemTitle, int whichButton) {
                posterPath = null;
                posterImg.setImageResource(R.drawable.publish_add_plus);
            }
        }).show();
        // Returning true consumes the long press, so the poster's click handler does not also open
        // the gallery.
        return true;
    }

    @OnClick(R.id.poster)
    public void addPoster() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)
                .isCamera(true)
                .isGif(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Checked first so that the several failure paths, which may each call this, can do so without
     * harm.
     */
    private void dismissProgress() {
        if (progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * The form fields are checked only after the upload finishes, so an empty field is reported
     * after the image has already been uploaded.
     */
    private void uploadPoster() {
        if (posterPath != null) {
            setUploadProgress(0);
            progressHud.showWithProgress("0%", ProgressHud.MaskType.Black);
            // Reset on each attempt, so a cancel from an earlier attempt does not stop this one.
            uploadCancelled = false;
            List<String> paths = new ArrayList<>();
            paths.add(posterPath);
            QiniuUploader2 uploader = new QiniuUploader2("images");
            uploader.setKeyProvider(new UploadKeyProvider() {
                @Override
                public String getKey(String path, int position, List<String> keys) {
                    // The key joins the user id, a fixed tag, a timestamp and the file's
                    // extension, so repeated uploads by one user get different names.
                    return DBManager.INSTANCE.getUser().getUser_id() + "_consulation_" + TimeUtils.getTimestamp() + "." + FileUtils.getExtension(path);
                }
            }).upload(paths, new QiniuUploader2.UploadListener() {
                @Override
                public boolean isCancelled() {
                    // Stops the upload once the activity is gone or the user confirmed leaving.
                    return !isAlive() || uploadCancelled;
                }

                @Override
                public void onSuccess(List<String> loadedPaths) {
                    if (!isAlive()) {
                        return;
                    }
                    // Only one path was uploaded, so the first uploaded path is the poster URL
                    // that goes to the server.
                    submitConsultation(loadedPaths.get(0));
                }

                @Override
                public void onProgress(String keys, double percent) {
                    // The uploader reports a fraction. 0.437 becomes 43 and shows as "43%".
                    setUploadProgress((int) (100 * percent));
                }

                @Override
                public void onError(Throwable throwable) {
                    if (!isAlive()) {
                        return;
                    }
                    dismissProgress();
                    ErrorHandler.handle(getHostActivity(), throwable);
                }

                @Override
                public void onTokenError(GetQiniuTokenResponse response) {
                    if (!isAlive()) {
                        return;
                    }
                    dismissProgress();
                    ErrorHandler.handleResponseError(getHostActivity(), response);
                }

                @Override
                public void onUploadFailed(int code, int position) {
                    if (!isAlive()) {
                        return;
                    }
                    dismissProgress();
                    ToastUtils.show(getHostActivity(), R.string.upload_error);
                }
            });
        } else {
            // Without a poster there is no percent to show, so the plain overlay is used.
            progressHud.show();
            submitConsultation(null);
        }
    }

    private void showError(Throwable throwable) {
        if (!isAlive()) {
            return;
        }
        dismissProgress();
        ErrorHandler.handle(getHostActivity(), throwable);
    }

    /**
     * Fields are checked in form order and only the first empty one is reported. Each early return
     * dismisses the overlay that uploadPoster opened.
     */
    private void submitConsultation(String consulationImg) {
        String title = titleEt.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(this, getString(R.string.please_input, getString(R.string.consulation_title)));
            dismissProgress();
            return;
        }
        String time = stimeEt.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.show(this, getString(R.string.please_input, getString(R.string.consulation_start_time)));
            dismissProgress();
            return;
        }
        String city = cityEt.getText().toString();
        if (TextUtils.isEmpty(city)) {
            ToastUtils.show(this, getString(R.string.please_input, getString(R.string.consulation_city)));
            dismissProgress();
            return;
        }
        String address = addressEt.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(this, getString(R.string.please_input, getString(R.string.consulation_address)));
            dismissProgress();
            return;
        }
        String description = descriptionEt.getText().toString();
        if (TextUtils.isEmpty(description)) {
            ToastUtils.show(this, getString(R.string.please_input, getString(R.string.consulation_description)));
            dismissProgress();
            return;
        }
        // consulationImg is null when no poster was chosen.
        UserApi.INSTANCE.addConsultation(title, time, city, address, description, consulationImg, new Callback<AddConsultationResponse>() {
            @Override
            public void onResponse(Call<AddConsultationResponse> call, Response<AddConsultationResponse> response, boolean fromCache) {
                if (!isAlive()) {
                    return;
                }
                dismissProgress();
                AddConsultationResponse body = response.body();
                // A missing body and a body that fails isValid are both handled as server errors,
                // and the form stays open.
                if (body == null || !body.isValid()) {
                    ErrorHandler.handleResponseError(getHostActivity(), body);
                    return;
                }
                ToastUtils.show(getHostActivity(), R.string.add_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<AddConsultationResponse> call, Throwable throwable) {
                if (!isAlive()) {
                    return;
                }
                dismissProgress();
                // showError checks isAlive again and dismisses again, and the second dismiss does
                // nothing because the overlay is already hidden.
                showError(throwable);
            }
        });
    }

    /**
     * Called on every upload progress event, and with 0 before the overlay first appears so that
     * it does not show an old value.
     */
    public void setUploadProgress(int progress) {
        progressHud.getProgressBar().setProgress(progress);
        progressHud.setText(progress + "%");
    }

    private void cancelUpload() {
        uploadCancelled = true;
    }

    @Override
    public void onBackPressed() {
        // A showing overlay means an upload or request is in progress.
        if (progressHud.isShowing()) {
            new ActionSheet(getString(R.string.tip_exit_add_consultation), null,
                    getString(R.string.ok),
                    new String[]{getString(R.string.cancel)}, null, this,
                    ActionSheet.DialogStyle.Alert, new ActionSheetCallback() {
                @Override
                public void onItemClick(Object sender, String itemTitle, int whichButton) {
                    // Only the button reported as -1 leaves. Any other choice closes the dialog
                    // and lets the upload continue.
                    if (whichButton == -1) {
                        dismissProgress();
                        cancelUpload();
                        finish();
                    }
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
