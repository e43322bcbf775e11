/*
 * Lets the user write a text post, attach pictures, one video file or one converted audio file,
 * and publish it in two stages. The static start methods put the publish type (and, for video or
 * audio, the file data) into the intent. onCreate reads them in handleIntent, which either sets up
 * the picture grid or hides it, and fixes typeCode. The title bar's right action runs publish,
 * which asks UserApi for an upload token for a bucket chosen by type and uploads each file under a
 * key built from the loaded user. After every upload has finished, submitPost sends the text and
 * the keys. The HUD shows progress the whole time, and the uploader polls the uploadCancelled flag
 * to learn whether to stop.
 */
package com.cyvatro.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raldano.kit.api.cache.Callback;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.event.PublishSuccessEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.recorder.AudioMetadata;
import com.cyvatro.response.GetQiniuTokenResponse;
import com.cyvatro.response.PushActiveResponse;
import com.cyvatro.thirdpart.QiniuUploader;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.FileUtils;
import com.cyvatro.utils.photopicker.fragment.ImagePagerFragment;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;
import com.xinghai.imitation_ios.svprogresshud.ProgressHud;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 发布的界面，分为两个部分，文字部分和多媒体部分，多媒体部分可以是多张照片、一个视频或一段音频
 */
public class PublishActivity extends AbsAppCompatActivity {
    private static final String TAG = "PublishActivity";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_VIDEO_FILE_PATH = "extra_video_file_path";
    private static final String EXTRA_VIDEO_FILE_DURATION = "extra_video_file_duration";
    private static final String EXTRA_AUDIO_META_DATA = "extra_audio_meta_data";
    /**
     * Upper bound on pictures in one post; openPicker subtracts the grid's current count from it
     * to limit each gallery pick.
     */
    public static final int MAX_PIC_COUNT = 9;

    /**
     * Post type codes sent to the server; picture posts instead use 1 to 3 from highlightType, so
     * these sit above that range.
     */
    private static final int VIDEO_TYPE_CODE = 4;//视频类型
    private static final int AUDIO_TYPE_CODE = 5;//语音类型

    @BindView(R.id.recycle_list)
    RecyclerView mGridRecyclerView;
    @BindView(R.id.edit_content)
    EditText mEditContent;
    @BindView(R.id.titlebar)
    TitleBar mTitleBar;
    @BindView(R.id.type_container)
    LinearLayout type_container;
    @BindView(R.id.type_1)
    TextView mType1;
    @BindView(R.id.type_2)
    TextView mType2;
    @BindView(R.id.type_3)
    TextView mType3;
    private PicAdapter picAdapter;
    /**
     * The pager last shown by showImagePager; onBackPressed copies its paths back into the grid
     * while it is visible.
     */
    private ImagePagerFragment imagePagerFragment;

    private String videoFilePath;
    private int videoDuration;

    private User user;
    /**
     * Last result of the gallery picker, handed back to the picker as its preselection on the next
     * openPicker call.
     */
    private List<LocalMedia> selectedMedia;
    private ProgressHud progressHud;
    /**
     * Volatile so that a value set by cancelUpload or publish is visible to whichever thread the
     * uploader polls the cancellation signal from.
     */
    private volatile boolean uploadCancelled = false;
    /**
     * Increases once per built key and is never reset, so two keys built in the same millisecond
     * still differ.
     */
    private int fileKeyCount;

    private PublishType publishType;
    private AudioMetadata audioMetadata;
    /**
     * Sent as the post type and read by submitPost to choose which field gets the uploaded key. It
     * starts at 1, changes only through highlightType for PIC, and handleIntent sets it to 4 or 5
     * for video or audio, so MUSIC posts keep 1.
     */
    private int typeCode = 1;

    /**
     * MUSIC shares the picture grid, picture bucket and picture field with PIC, but clickType
     * ignores its taps.
     */
    public enum PublishType {
        PIC, VIDEO, AUDIO,MUSIC
    }

    /**
     * Opens the screen in MUSIC mode, which behaves like the picture mode.
     */
    public static void startMusic(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra(EXTRA_TYPE, PublishType.MUSIC);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * The metadata must carry the converted file path that publish uploads; the result always
     * comes back under request code 0.
     */
    public static void startAudio(Activity activity, AudioMetadata audioMetadata) {
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra(EXTRA_TYPE, PublishType.AUDIO);
        intent.putExtra(EXTRA_AUDIO_META_DATA,audioMetadata);
        activity.startActivityForResult(intent,0);
    }

    /**
     * The duration is read into videoDuration; only the path is uploaded.
     */
    public static void startVideo(Activity activity, String filePath, int videoDuration,int requestCode) {
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra(EXTRA_TYPE, PublishType.VIDEO);
        intent.putExtra(EXTRA_VIDEO_FILE_PATH, filePath);
        intent.putExtra(EXTRA_VIDEO_FILE_DURATION, videoDuration);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Starts from a fragment so the result is delivered to that fragment's onActivityResult.
     */
    public static void startPic(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PublishActivity.class);
        intent.putExtra(EXTRA_TYPE, PublishType.PIC);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    /**
     * Only raises the flag; running uploads see it through the UpCancellationSignal created in
     * uploadFiles.
     */
    private void cancelUpload() {
        uploadCancelled = true;
    }

    /**
     * The type choice only applies to picture posts; in the other modes taps are ignored, so
     * typeCode keeps the value set by handleIntent.
     */
    @OnClick({R.id.type_1, R.id.type_2, R.id.type_3})
    public void clickType(TextView view) {
        if(publishType == PublishType.PIC){
            highlightType(view);
        }
    }

    /**
     * Treats every child of type_container as a TextView in order. The tapped child's index plus
     * one becomes typeCode, so tapping the third gives 3, and only that child gets the selected
     * background while the others get the normal selector.
     */
    private void highlightType(TextView view) {
        for (int i = 0; i < type_container.getChildCount(); i++) {
            TextView child = (TextView) type_container.getChildAt(i);
            Logger.e(TAG, "child=" + child);
            if (child == view) {
                typeCode = i + 1;//  代表得是First Second  Third  中间没有0 只有顺序，所以就加一
                child.setBackgroundResource(R.drawable.shape_push_type_selected);
            } else {
                child.setBackgroundResource(R.drawable.tv_publish_type_selector);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_pic);
        ButterKnife.bind(this);
        // Runs after binding because it configures the bound views; publish later relies on the
        // publishType and typeCode it sets.
        handleIntent(getIntent());
        mTitleBar.getRightText().setText(R.string.publish);
        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {
                publish();
            }
        });
        // Loaded once here; buildFileKey needs this user for every key.
        user = DBManager.INSTANCE.getUser();
        // Created after handleIntent and before any publish, since publish, onBackPressed and
        // dismissProgress all use it.
        progressHud = new ProgressHud(this);
    }

    /**
     * PIC and MUSIC set up the same four-column grid: its add cell opens the picker, and a picture
     * cell opens the full-screen pager at that picture. VIDEO and AUDIO hide the grid, set
     * typeCode, and leave only the first type label, renamed to the media kind.
     */
    private void handleIntent(Intent intent) {
        publishType = (PublishType) intent.getSerializableExtra(EXTRA_TYPE);
        Logger.e(TAG, "type=", publishType);
        switch (publishType) {
            case PIC:
                mGridRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
                mGridRecyclerView.setItemAnimator(new DefaultItemAnimator());
                picAdapter = new PicAdapter(this);
                mGridRecyclerView.setAdapter(picAdapter);
                picAdapter.setOnItemClickListener(new PicAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(final ImageView image, final int position, boolean isAdd) {
                        Logger.e(TAG, "pos=" + position + " , add=" + isAdd);
                        if (isAdd) {
                            openPicker();
                        } else {
                            List<String> imgList = picAdapter.getImages();
                            int[] location = new int[2];
                            image.getLocationOnScreen(location);
                            // The tapped thumbnail's screen position and size go to the pager
                            // along with the full path list and the tapped index.
                            ImagePagerFragment imagePagerFragment = ImagePagerFragment.newInstance(imgList, position, location, image.getWidth(), image.getHeight(), true);
                            showImagePager(imagePagerFragment);
                        }
                    }
                });
                break;
            case VIDEO:
                videoFilePath = intent.getStringExtra(EXTRA_VIDEO_FILE_PATH);
                // Falls back to 0 when the caller gave no duration.
                videoDuration = intent.getIntExtra(EXTRA_VIDEO_FILE_DURATION, 0);
                typeCode = VIDEO_TYPE_CODE;
                Logger.e(TAG, "video path=", videoFilePath, " , duration= ", videoDuration);
                mGridRecyclerView.setVisibility(View.GONE);
                mType1.setText(R.string.video);
                mType2.setVisibility(View.GONE);
                mType3.setVisibility(View.GONE);
                break;
            case AUDIO:
                // publish later reads getAudioConvertFilePath from this object to get the file to
                // upload.
                audioMetadata = intent.getParcelableExtra(EXTRA_AUDIO_META_DATA);
                typeCode = AUDIO_TYPE_CODE;
                Logger.e(TAG, "audio  metadata=", audioMetadata);
                mGridRecyclerView.setVisibility(View.GONE);
                mType1.setText(R.string.audio);
                mType2.setVisibility(View.GONE);
                mType3.setVisibility(View.GONE);
                break;
            case MUSIC:
                mGridRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
                mGridRecyclerView.setItemAnimator(new DefaultItemAnimator());
                picAdapter = new PicAdapter(this);
                mGridRecyclerView.setAdapter(picAdapter);
                picAdapter.setOnItemClickListener(new PicAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(final ImageView image, final int position, boolean isAdd) {
                        Logger.e(TAG, "pos=" + position + " , add=" + isAdd);
                        if (isAdd) {
                            openPicker();
                        } else {
                            List<String> imgList = picAdapter.getImages();
                            int[] location = new int[2];
                            image.getLocationOnScreen(location);
                            ImagePagerFragment imagePagerFragment = ImagePagerFragment.newInstance(imgList, position, location, image.getWidth(), image.getHeight(), true);
                            showImagePager(imagePagerFragment);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * While the HUD shows, an upload or post is in progress, so back first asks for confirmation.
     * While the pager is visible, back syncs the grid with the pager's path list and closes the
     * pager after its exit animation. Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (progressHud.isShowing()) {
            new ActionSheet(getString(R.string.tip_exit_publishing),
                    null,
                    getString(R.string.ok), new String[]{getString(R.string.cancel)},
                    null,
                    this, ActionSheet.DialogStyle.Alert,
                    new ActionSheetCallback() {
                        @Override
                        public void onItemClick(Object sender, String title, int index) {
                            // Only index -1 leads to leaving; it hides the HUD and raises the
                            // cancel flag before finishing, and the network callbacks that arrive
                            // later check isAlive.
                            if (index == -1) {
                                dismissProgress();
                                cancelUpload();
                                finish();
                            }
                        }
                    }).show();
        } else {
            if (imagePagerFragment != null && imagePagerFragment.isVisible() && null != picAdapter) {
                picAdapter.setImages(imagePagerFragment.getPaths());
                picAdapter.notifyDataSetChanged();
                imagePagerFragment.runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        // Pops only when the pager's transaction is still on the back stack.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Adding the transaction to the back stack is what lets the exit runnable in onBackPressed
     * return to the grid by popping it.
     */
    public void showImagePager(ImagePagerFragment imageFragment) {
        imagePagerFragment = imageFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.viewpager_container, imagePagerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * With 9 allowed and 7 pictures already in the grid, the picker allows 2 more; at 9 it shows a
     * tip and opens nothing.
     */
    private void openPicker() {
        int leftCount = MAX_PIC_COUNT - picAdapter.getImages().size();
        if (leftCount <= 0) {
            ToastUtils.show(getHostActivity(), R.string.tip_max_publish_pic_num);
            return;
        }
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(leftCount)
                .selectionMode(PictureConfig.MULTIPLE)
                .selectionMedia(selectedMedia)
                .previewImage(true)
                .isCamera(true)
                .isGif(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // A cancelled pick or missing data leaves the grid unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        List<String> tempList = new ArrayList<>();
                        for (LocalMedia localMedia : selectedMedia) {
                            // The result holds the preselected pictures too, which the grid has.
                            if (!picAdapter.getImages().contains(localMedia.getPath())) {
                                tempList.add(localMedia.getPath());
                            }
                        }
                        // Appends only the new paths, so no picture appears twice in the grid.
                        picAdapter.addImages(tempList);
                        picAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Empty text blocks publishing even when media is attached; the keyboard is hidden and the HUD
     * shown before any network call starts.
     */
    private void publish() {
        final String content = mEditContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.tip_publish_content_empty);
            return;
        }

        KeyboardUtils.hideKeyboard(getHostActivity(), mEditContent);

        // Resets the bar to 0 before showing, so a value from an earlier attempt is not displayed.
        setUploadProgress(0);
        progressHud.showWithProgress("0%", ProgressHud.MaskType.Black);

        // Cleared for each attempt so an earlier cancel does not stop the new uploads.
        uploadCancelled = false;
        if (publishType == PublishType.PIC || publishType == PublishType.MUSIC) {
            // A picture (or score) post with no pictures skips the upload and sends only the text, with null
            // keys.
            if (picAdapter.getImages().size() > 0) {
                requestUploadToken(content, picAdapter.getImages());
            } else {
                //直接发文字
                submitPost(content, null);
            }
        } else if (publishType == PublishType.VIDEO) {
            // Video and audio posts always upload exactly one file.
            List<String> fileList = new ArrayList<>();
            fileList.add(videoFilePath);
            requestUploadToken(content, fileList);
        } else if (publishType == PublishType.AUDIO) {
            List<String> fileList = new ArrayList<>();
            fileList.add(audioMetadata.getAudioConvertFilePath());
            requestUploadToken(content, fileList);
        } else {
            Logger.e(TAG, "UnKnow Unload Type=", publishType);
        }
    }

    public void setUploadProgress(int progress) {
        progressHud.getProgressBar().setProgress(progress);
        progressHud.setText(progress+"%");
    }

    /**
     * When the body is valid, uploading starts with the returned token. An invalid or missing
     * body, or a network failure, hides the HUD and shows the error. Only the failure path checks
     * isAlive first.
     */
    private void requestUploadToken(final String content, final List<String> filePathList) {
        String bucket = null;
        // Pictures (of posts and scores) go to one bucket, video and audio to another.
        if (publishType == PublishType.PIC || publishType == PublishType.MUSIC) {
            bucket = "active";
        } else if (publishType == PublishType.VIDEO || publishType == PublishType.AUDIO) {
            bucket = "ugc-video";
        } else {
            Logger.e(TAG, "UnKnow Unload Type=", publishType);
        }
        UserApi.INSTANCE.getQiniuToken(bucket, null, new Callback<GetQiniuTokenResponse>(){

            @Override
            public void onResponse(Call<GetQiniuTokenResponse> call, Response<GetQiniuTokenResponse> response, boolean isCache) {
                GetQiniuTokenResponse getQiniuTokenResponse = response.body();
                if (null != getQiniuTokenResponse && getQiniuTokenResponse.isValid()) {
                    uploadFiles(content, filePathList, getQiniuTokenResponse.data.qiniu);
                } else {
                    dismissProgress();
                    ErrorHandler.handleResponseError(getHostActivity(), getQiniuTokenResponse);
                }
            }

            @Override
            public void onFailure(Call<GetQiniuTokenResponse> call, Throwable t) {
                if (isAlive() == false) {
                    // UI has gone
                    return;
                }
                dismissProgress();
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    /**
     * Starts every upload at once, one per path. Each completion decrements remainingCount, and
     * the call that brings it to 0 decides the outcome: if every upload succeeded (for example 3
     * keys for 3 files) the post is submitted with the keys in completion order; otherwise the HUD
     * is hidden and an upload error is shown. A failed file does not stop the others.
     */
    private void uploadFiles(String content, List<String> filePathList, String token) {
        final Iterator<String> iterator = filePathList.iterator();
        final List<String> fileKeyList = new ArrayList<>();
        final int count = filePathList.size();
        // Holds how many uploads have not yet reported completion, whether they succeeded or
        // failed.
        final AtomicInteger remainingCount = new AtomicInteger(count);

        // Keeps the latest share per key; summing all entries gives the overall bar value.
        final Map<String, Integer> progressMap = new HashMap<>();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            final String key = buildFileKey(filePath);
            Logger.debug(TAG,"upload  key ="+key);
            QiniuUploader.getInstance().uploadManager.put(filePath, key, token,
                    new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo respInfo, JSONObject response) {
                                Logger.e(TAG, "complete key=", key, ",info=", respInfo, "reponse=", response);
                                if (respInfo.isOK()) {
                                    fileKeyList.add(key);
                                }
                                remainingCount.decrementAndGet();
                                Logger.e(TAG, "count=" + remainingCount.get());
                                if (remainingCount.get() == 0) {
                                    // Fewer keys than files means at least one upload reported a
                                    // non-OK result.
                                    if (fileKeyList.size() == count) {
                                        submitPost(content, fileKeyList);
                                    } else {
                                        if (isAlive() == false) {
                                            // UI has gone
                                            return;
                                        }
                                        dismissProgress();
                                        ToastUtils.show(PublishActivity.this.getHostActivity(), R.string.upload_error);
                                    }
                                }
                            }
                        }, new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Logger.debug(TAG, key+": "+percent);
                        if (isAlive() == false) {
                            // UI has gone
                            return;
                        }
                        // Each file owns max/count of the bar, with integer division first. With a
                        // max of 100 and 3 files, each file owns 33, a file at 50% adds
                        // (int)(0.5*33) = 16, and all three files complete add up to 99.
                        int fileProgress = (int) (percent * (progressHud.getProgressBar().getMax()/count));
                        progressMap.put(key, fileProgress);
                        int totalProgress = 0;
                        for (int progress : progressMap.values()) {
                            totalProgress += progress;
                        }
                        setUploadProgress(totalProgress);
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // The uploader reads this flag to learn whether the user has left during
                        // publishing.
                        return uploadCancelled;
                    }
                }));
        }
    }

    /**
     * Video and audio posts use only the first key; picture types (typeCode 1 to 3) send the whole
     * list, or null for a text-only post, as picUrls. On success the method sets RESULT_OK for the
     * caller, posts PublishSuccessEvent for other listeners and closes the screen; on failure the
     * screen stays open with the error shown.
     */
    private void submitPost(String content, List<String> fileKeyList) {
        String keyUrl = null;
        if (fileKeyList != null && fileKeyList.size() > 0) {
            keyUrl = fileKeyList.get(0);
        }
        List<String> picUrls = null;
        String videoUrl = null;
        String audioUrl = null;

        if (typeCode == VIDEO_TYPE_CODE) {
            videoUrl = keyUrl;
        } else if (typeCode == AUDIO_TYPE_CODE) {
            audioUrl = keyUrl;
        } else {
            picUrls = fileKeyList;
        }
        UserApi.INSTANCE.publishActive(content, audioUrl, videoUrl, picUrls, typeCode, new
                Callback<PushActiveResponse>() {
                    @Override
                    public void onResponse(Call<PushActiveResponse> call, Response<PushActiveResponse> response, boolean isCache) {
                        // The reply can arrive after the screen has closed, so nothing touches the
                        // UI then.
                        if (!isAlive()) {
                            return;
                        }
                        dismissProgress();

                        final PushActiveResponse pushActiveResponse = response.body();
                        if (pushActiveResponse != null && pushActiveResponse.isValid()) {
                            ToastUtils.show(getHostActivity(), R.string.publish_success);

                            setResult(Activity.RESULT_OK);
                            EventBus.getDefault().post(new PublishSuccessEvent());
                            finish();
                        } else {
                            ErrorHandler.handleResponseError(getHostActivity(), pushActiveResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<PushActiveResponse> call, Throwable t) {
                        if (!isAlive()) {
                            return;
                        }
                        dismissProgress();
                        ErrorHandler.handle(getHostActivity(), t);
                    }
                }
        );
    }

    /**
     * Safe to call more than once, since it only dismisses a HUD that is showing.
     */
    private void dismissProgress() {
        if (progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * The key is the user id, the current time in milliseconds, a count of the keys built here and
     * the file's extension, for example 42_1500000000000_0.jpg; the count keeps the keys of files
     * built within one millisecond apart. It needs the user loaded in onCreate.
     */
    private String buildFileKey(String filePath) {
        return user.getUser_id() + "_" + System.currentTimeMillis() + "_" + fileKeyCount++ + "." + FileUtils
                .getExtension(filePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
