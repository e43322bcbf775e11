/*
 * Hosts the main tab pager. Around it, it routes push messages to detail screens, refreshes the
 * stored user on each resume to update the badge on the ME tab, and asks before exiting. onCreate
 * binds views, builds the pager, checks for updates, shows the first-launch guide once and then
 * handles the launching intent; onNewIntent handles later intents the same way. The static
 * currentPage is shared by every instance: setupViews and onDestroy reset it to 0, onPageSelected
 * updates it, and getCurrentPage reads it.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.event.UserChangedEvent;
import com.cyvatro.location.LocationManager;
import com.cyvatro.log.Logger;
import com.cyvatro.persistence.AppPrefs;
import com.cyvatro.persistence.Persistence;
import com.cyvatro.push.PushMessage;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.share.ShareHelper;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.BaseViewPager;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.music.MusicDetailActivity;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.widget.AdvancedPagerSlidingTabStrip;
import com.cyvatro.update.AppUpdater;
import com.cyvatro.update.UpdateCallback;
import com.cyvatro.update.UpdateDialog;
import com.cyvatro.utils.ArticleNavigator;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;

public class MainActivity extends AbsAppCompatActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "MainActivity";
    private static final String EXTRA_PUSH_MESSAGE = "extra_push_message";
    /**
     * Static, so other classes can read the selected tab without holding this activity.
     */
    private static int currentPage = 0;

    @BindView(R.id.tabs)
    AdvancedPagerSlidingTabStrip mTabStrip;
    @BindView(R.id.vp_main)
    BaseViewPager mViewPager;
    MainPagerAdapter pagerAdapter;

    private PushMessage pushMessage;
    ActionSheet exitDialog;

    public static int getCurrentPage() {
        return currentPage;
    }

    public static void start(Activity context) {

        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PUSH_MESSAGE, pushMessage);
        // NEW_TASK lets a non-activity context start this screen. The push message travels as a
        // serializable extra that handlePushMessage reads back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupViews();
        AppUpdater.check(this, new UpdateCallback(), UpdateDialog.class);
        // The guide shows only while the persisted first-launch flag is set, and the flag is
        // cleared right after, so the guide appears once.
        if (Persistence.firstLaunchFlag.isFirstLaunch()) {
            ArticleNavigator.showGuide(this);
            Persistence.firstLaunchFlag.markDone();
        }
        // This runs after setupViews, so the pager adapter exists when a push targets a tab.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "--------onNewIntent----------");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        handlePushMessage(intent);
    }

    private void handlePushMessage(Intent intent) {
        pushMessage = (PushMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        Logger.debug(TAG, "--------mPushMessage----------" + pushMessage);
        if (pushMessage != null) {
            // Any exception while reading the target, such as a missing "id" in the args JSON or a
            // null ext, is caught and printed instead of being thrown.
            try {
                switch (pushMessage.validJumpType()) {
                    case My:
                        // The tab position is range-checked first; a position of -1, or one at or
                        // above getCount(), leaves the current tab selected.
                        if (pagerAdapter.getTabPosition(MainPagerAdapter.MainTab.ME) >= 0
                                && pagerAdapter.getTabPosition(MainPagerAdapter.MainTab.ME) < pagerAdapter.getCount()) {
                            mViewPager.setCurrentItem(pagerAdapter.getTabPosition(MainPagerAdapter.MainTab.ME));
                        }
                        break;
                    case Activity:
                        PersonDynamicDetailActivity.start(this, pushMessage.ext.getArgsJsonObject().getString("id"), PageSource.push);
                        break;
                    case Video:
                        PlayerActivity.start(this, pushMessage.ext.getArgsJsonObject().getString("id"), true, PageSource.push);
                        break;
                    case Audio:
                        PlayerActivity.start(this, pushMessage.ext.getArgsJsonObject().getString("id"), false, PageSource.push);
                        break;
                    case Article:
                        ArticleNavigator.openArticle(this, pushMessage.ext.getArgsJsonObject().getString("id"), pushMessage.msg.title);
                        break;
                    case Music:
                        MusicDetailActivity.start(this, pushMessage.ext.getArgsJsonObject().getString("id"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared after handling, so the field never keeps a message past this call.
        pushMessage = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes the badge.
        fetchUserInfo();
    }

    private void fetchUserInfo() {
        // Without a stored user there is nothing to refresh, and no request is made.
        if (DBManager.INSTANCE.getUser() != null) {
            UserApi.INSTANCE.getUserInfo(new Callback<GetUserInfoReponse>() {
                @Override
                public void onResponse(Call<GetUserInfoReponse> call, Response<GetUserInfoReponse> response, boolean isCache) {
                    GetUserInfoReponse userInfoReponse = response.body();
                    if (userInfoReponse != null && userInfoReponse.isValid()) {
                        // The user is saved and the event posted even after the activity has died;
                        // only the badge update, which touches views, waits for isAlive().
                        // Failures are ignored and the stored data stays.
                        DBManager.INSTANCE.saveUser(userInfoReponse.data);
                        EventBus.getDefault().post(new UserChangedEvent(userInfoReponse.data));
                        if (isAlive()) {
                            updateMessageBadge();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetUserInfoReponse> call, Throwable t) {
                }
            });
        }
    }

    private void setupViews() {
        currentPage = 0;
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        mViewPager.setAdapter(pagerAdapter);
        // A limit above the page count keeps every tab's fragment once it is created. With 4 tabs
        // the limit is 5, so switching tabs never destroys a page.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() + 1);
        pagerAdapter.notifyDataSetChanged();
        // The strip is attached after the adapter is set and notified, since it reads its tabs
        // from the pager; page changes reach onPageSelected through the strip's listener.
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        mViewPager.setNoFocus(true);
        initVideoRecorder();
    }

    /**
     * Static and public, so it can run without an instance of this activity.
     */
    public static void initVideoRecorder() {
        File appDir = new File(AppContextProvider.getStoragePath());
        // On ZTE devices a storage directory that does not exist is tried on the external card
        // instead: "/sdcard/x" becomes "/sdcard-ext/x", and a path without "/sdcard/" passes
        // unchanged.
        if (com.mabeijianxi.smallvideorecord2.DeviceUtils.isZte()) {
            if (appDir.exists()) {
                JianXiCamera.setVideoCachePath(appDir.getAbsolutePath());
            } else {
                JianXiCamera.setVideoCachePath(appDir.getPath().replace("/sdcard/", "/sdcard-ext/"));
            }
        } else {
            JianXiCamera.setVideoCachePath(appDir.getAbsolutePath());
        }
        JianXiCamera.initialize(false, null);
    }

    public void updateMessageBadge() {
        User user = DBManager.INSTANCE.getUser();
        // The badge is hidden when no user is stored or neither count is positive; otherwise it
        // shows their sum, so 2 reminders and 3 messages give "5". The tab index is the ME
        // constant's ordinal.
        if (user == null || (user.getIs_remind() <= 0 && user.getIs_msg() <= 0)) {
            mTabStrip.hideBadge(MainPagerAdapter.MainTab.ME.ordinal());
        } else {
            int count = user.getIs_remind() + user.getIs_msg();
            mTabStrip.showBadge(MainPagerAdapter.MainTab.ME.ordinal(), count + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentPage = 0;
        // Besides resetting the shared page, closing the main screen clears the values held by
        // AppPrefs and stops location updates.
        AppPrefs.getInstance().clear();
        LocationManager.getInstance().stopLocation();

    }

    @Override
    public void onBackPressed() {
        // The current fragment handles back first, except on the first page, and returning true
        // ends the call. The bounds check keeps getFragment within the adapter's range.
        if (mViewPager.getCurrentItem() > 0 && mViewPager.getCurrentItem() < pagerAdapter.getCount()
                && pagerAdapter.getFragment(mViewPager.getCurrentItem()).onBackPressed()) {
            return;
        }
        // A back press while the exit sheet is showing dismisses it; otherwise a new sheet is
        // built each time.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            exitDialog = new ActionSheet("确定要退出?", null, null,
                    new String[]{getString(R.string.ok), getString(R.string.cancel)},
                    null,
                    getHostActivity(),
                    ActionSheet.DialogStyle.Alert,
                    new ActionSheetCallback() {
                        @Override
                        public void onItemClick(Object sender, String itemTitle, int which) {
                            // Item 0 is the ok button, which finishes the activity; any other item
                            // only closes the sheet.
                            if (which == 0) {
                                MainActivity.this.finish();
                            }
                        }
                    }).setCancelable(true);
            exitDialog.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share helper so its share flows receive them.
        ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

}
