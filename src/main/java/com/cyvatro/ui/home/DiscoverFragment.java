/*
 * Builds the Discover screen: a tab bar over a pager with one DiscoverSubFragment per
 * ActivityConstants.ContentType, plus a publish flow reached from two buttons. Publishing first
 * requires a logged-in user. It then goes through nested choice dialogs to photo publishing, video
 * or audio recording, or picking one video or audio file from the gallery. A picked file comes
 * back through onActivityResult. A supported video is size-checked and uploaded, and a supported
 * audio file is passed to RecordAudioActivity. A PublishSuccessEvent received over EventBus
 * reloads only the tab currently shown.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyvatro.ActivityConstants;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.event.PublishSuccessEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.persistence.WebConfigSharePre;
import com.cyvatro.recorder.RecordAudioActivity;
import com.cyvatro.recorder.RecordVideoActivity;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.dynamic.PublishActivity;
import com.cyvatro.upload.FileUploader;
import com.cyvatro.utils.ArticleNavigator;
import com.cyvatro.utils.FileUtils;
import com.cyvatro.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverFragment extends BaseFragment {

    private static final String TAG = "DiscoverFragment";

    public static final String BLACK_COLOR = "#000000";

    public static BaseFragment newInstance() {
        return new DiscoverFragment();
    }

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    /**
     * Created once, together with rootView, and read again by reLoadData to reach the sub-fragment
     * on the visible tab.
     */
    DiscoverPagerAdapter pagerAdapter;

    @Override
    protected String getTagName() {
        return TAG;
    }

    /**
     * Wired by the generated view binding to both the header image and the bottom publish button,
     * so either one opens the same dialog.
     */
    @OnClick({R.id.right_img, R.id.btnBottomPub})
    public void onPublisClick() {
        showPublishDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives view re-creation, so inflation, view binding and pager setup run only
        // once per fragment instance. The view returned comes from BaseFragment.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_discover, container, false);
            ButterKnife.bind(this, rootView);

            pagerAdapter = new DiscoverPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(pagerAdapter);
            // The tab bar takes its titles from DiscoverPagerAdapter.getPageTitle and follows
            // pager swipes.
            mTabLayout.setupWithViewPager(mViewPager);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy. EventBus rejects a second register of the same
        // subscriber, and a re-created view runs this again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(TAG, "requestCode=", requestCode, " ,resultCode=", resultCode, " , data=", data);
        // Cancelled pickers are ignored. Only CHOOSE_REQUEST is handled, so results that come back
        // with request code 0 from the recorder or publish screens do nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 媒体选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    if (selectList != null && selectList.size() > 0) {
                        // The gallery is opened with a minimum and maximum of one selection, so
                        // only the first entry matters.
                        LocalMedia localMedia = selectList.get(0);

                        Logger.e(TAG, "select video type=", localMedia.getMimeType(), ",path=", localMedia.getPath());
                        // Supported videos are uploaded straight away. Supported audio is instead
                        // handed to the audio recorder screen along with its path.
                        if (localMedia.getMimeType() == PictureMimeType.ofVideo()) {
                            if (ArticleNavigator.isSupportedVideo(localMedia.getPath())) {
                                uploadMedia(localMedia.getPath());
                            } else {
                                ToastUtils.show(getHostActivity(), R.string.tip_upload_video_type);
                            }
                        } else if (localMedia.getMimeType() == PictureMimeType.ofAudio()) {
                            if (ArticleNavigator.isSupportedAudio(localMedia.getPath())) {
                                RecordAudioActivity.startFromFragmentWithPath(this, 0, localMedia.getPath());
                            } else {
                                ToastUtils.show(getHostActivity(), R.string.tip_upload_audio_type);
                            }
                        }

                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLoadData(PublishSuccessEvent event) {
        Logger.e(TAG, "event  PublishSuccessEvent ....");
        // mViewPager is null until the view has been bound, so events that arrive earlier are
        // dropped.
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            // If no sub-fragment has been cached for this position yet, getFragment creates one
            // and caches it.
            DiscoverSubFragment discoverSubFragment = pagerAdapter.getFragment(index);

            if (!discoverSubFragment.isValid()) {
                return;
            }
            // A sub-fragment whose view has not been created yet is skipped, because loadData
            // works on its bound views.
            if (discoverSubFragment.getView() != null) {
                discoverSubFragment.loadData();
            }
        }
    }

    private void uploadMedia(String path) {
        // -1 is a sentinel for an unreadable size. If getFileSizeMB throws, -1 stays, and the
        // check below lets any non-negative limit pass, so the upload still proceeds.
        int mediaSize = -1;
        try {
            mediaSize = FileUtils.getFileSizeMB(new File(path));
            Logger.e(TAG, "源文件大小=", mediaSize, "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both sides are in MB. For example, with a limit of 50, a 120 MB file shows the limit
        // toast and returns without uploading, while a 30 MB file goes on to FileUploader.
        if (mediaSize > WebConfigSharePre.getLocalUploadVideo()) {
            ToastUtils.show(getHostActivity(), getString(R.string.err_upload_max_audio_size_limit, WebConfigSharePre.getLocalUploadVideo()));
            return;
        }
        FileUploader.upload(getHostActivity(), path);
    }



    /**
     * Choice 0 opens the video recorder. Choice 1 opens the gallery filtered to videos for exactly
     * one pick, and the result returns as CHOOSE_REQUEST.
     */
    public void showVideoDialog() {
        String[] items = new String[]{getString(R.string.videoRecord), getString(R.string.upload_video)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        RecordVideoActivity.startForResult(DiscoverFragment.this, 0);
                        break;

                    case 1:

                        // Because the selector is created from this fragment, its result is
                        // delivered to this fragment's onActivityResult and not only to the host
                        // activity's.
                        PictureSelector.create(DiscoverFragment.this)
                                .openGallery(PictureMimeType.ofVideo())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .previewVideo(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Same layout as showVideoDialog but for audio: choice 0 records, and choice 1 picks one audio
     * file that returns as CHOOSE_REQUEST.
     */
    public void showAudioDialog() {
        String[] items = new String[]{getString(R.string.musicRecord), getString(R.string.upload_audio)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        RecordAudioActivity.startFromFragment(DiscoverFragment.this, 0);
                        break;
                    case 1:
                        PictureSelector.create(DiscoverFragment.this)
                                .openGallery(PictureMimeType.ofAudio())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .previewVideo(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
            }
        });
        builder.show();
    }

    private void showPublishDialog() {
        String[] items = new String[]{getString(R.string.photo), getString(R.string.video),getString(R.string.music)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.e(TAG, "pos=", which);

                // The login check runs before any choice is handled, so a user with no stored
                // account is sent to LoginActivity whatever they picked.
                if (DBManager.INSTANCE.getUser() == null) {
                    LoginActivity.start(getHostActivity());
                    return;
                }
                switch (which) {
                    case 0:
                        PublishActivity.startPic(DiscoverFragment.this, 0);
                        break;

                    case 1:
                        showVideoDialog();
                        break;
                    case 2:
                        showAudioDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Caches one sub-fragment per position in a SparseArray, so reLoadData gets the same instances
     * that getItem gave the pager. Positions index ContentType.values(), so the tab order and the
     * tab count follow the enum's declaration order.
     */
    class DiscoverPagerAdapter extends FragmentPagerAdapter {

        SparseArray<DiscoverSubFragment> fragments = new SparseArray<>();

        public DiscoverPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public DiscoverSubFragment getFragment(int position) {
            DiscoverSubFragment fragment = fragments.get(position);
            if (fragment == null) {
                // The position picks the enum constant, and that constant's type value becomes the
                // sub-fragment's argument. For example, position 0 gives the first declared
                // ContentType.
                fragment = DiscoverSubFragment.newInstance(ActivityConstants.ContentType.values()[position].type);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return ActivityConstants.ContentType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(ActivityConstants.ContentType.values()[position].titleRes);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onActivityCreated, and placed in onDestroy rather than
        // onDestroyView so that events still arrive while only the view is torn down.
        EventBus.getDefault().unregister(this);
    }
}
