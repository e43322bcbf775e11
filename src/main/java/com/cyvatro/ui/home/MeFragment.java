/*
 * Drives the logged-in user's "me" tab: on every resume it reloads the stored user from DBManager
 * and binds the avatar, name, masked phone, points, city, level badge and unread dots, or a
 * logged-out layout when no user is stored. UserChangedEvent posts arriving through EventBus
 * rebind the views from the event's user between resumes. Most row clicks either open a screen or,
 * when no user was loaded, send the person to LoginActivity. The exit row asks for confirmation,
 * then clears the Umeng OAuth records and calls the server logout. On success it restarts at the
 * login screen and finishes the host activity.
 */
package com.cyvatro.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raldano.kit.umeng.UmengUtils;
import com.cyvatro.R;
import com.raldano.kit.api.cache.Callback;
import com.cyvatro.account.SessionManager;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.event.UserChangedEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.share.ShareHelper;
import com.cyvatro.response.QuitLoginResponse;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.me.FollowActivity;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.ui.me.LetterActivity;
import com.cyvatro.ui.me.MessageActivity;
import com.cyvatro.ui.me.MyFavoriteActivity;
import com.cyvatro.ui.me.NearByActivity;
import com.cyvatro.ui.me.ProfileActivity;
import com.cyvatro.ui.me.setting.SettingsActivity;
import com.cyvatro.utils.ImageUtils;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面
 */
public class MeFragment extends BaseFragment {

    /**
     * Log tag, also returned from getTagName so BaseFragment can identify this fragment.
     */
    public static final String TAG = "MeFragment";

    @BindView(R.id.me_face)
    ImageView mFaceImg;
    @BindView(R.id.me_name)
    TextView mNickNameTv;
    @BindView(R.id.me_phone)
    TextView mPhoneTv;
    @BindView(R.id.point_tv)
    TextView pointTv;
    @BindView(R.id.city_tv)
    TextView cityTv;
    @BindView(R.id.level_layout)
    View levelLayout;
    @BindView(R.id.level_img)
    ImageView levelImg;

    @BindView(R.id.me_exit_rl)
    View mExitLoginRl;

    @BindView(R.id.msg_dot)
    View mMsgDot;
    @BindView(R.id.letter_dot)
    View mLetterDot;

    /**
     * User read from DBManager in onResume, where null means logged out; every click handler that
     * checks login reads this field rather than querying the database again.
     */
    private User currentUser;
    public static BaseFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView across view re-creation, so inflation and
        // ButterKnife binding run only on the first call; a later call reuses the already bound
        // hierarchy.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_me, container, false);
            ButterKnife.bind(this, rootView);
        }
        // The returned view comes from BaseFragment's onCreateView, which is handed rootView after
        // it has been prepared here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with the unregister in onDestroyView, so the fragment
        // receives UserChangedEvent only while its views exist and bindUser never touches views
        // after they are torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because bindUser touches views. It rebinds the views from
     * event.user but leaves currentUser unchanged, so the click handlers keep using the user
     * loaded in the last onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangedEvent event) {
        Logger.e(TAG," onEvent change Profile reload user");
        bindUser(event.user);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG,"onResume on MeFrament...");
        // Reloading on every resume picks up logins, logouts and profile edits made in other
        // screens before bindUser refreshes the views.
        this.currentUser = DBManager.INSTANCE.getUser();
        bindUser(currentUser);
    }

    /**
     * Each row handler except settings and share follows the same rule: with no user loaded it
     * opens LoginActivity, otherwise it opens the row's own screen.
     */
    @OnClick(R.id.me_user_rl)
    public void clickUser() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            ProfileActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_footprint_rl)
    public void clickPublish() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            // The footprint screen is opened for the current user's id, so it shows that user's
            // own footprints.
            FootPrintActivity.startWithUid(getActivity(),currentUser.getUser_id());
        }
    }

    @OnClick(R.id.me_msg_rl)
    public void clickMsg() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            MessageActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_follow_rl)
    public void clickFollow() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else{
            FollowActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_private_letter_rl)
    public void clickLetter() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            LetterActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_nearby_rl)
    public void clickNearBy() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            NearByActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_favorite_rl)
    public void clickFav() {
        if(currentUser == null){
            LoginActivity.start(getActivity());
        }else {
            MyFavoriteActivity.start(getActivity());
        }
    }

    @OnClick(R.id.me_settings_rl)
    public void clickSettings() {
        // Settings opens whether or not anyone is logged in.
        SettingsActivity.start(getActivity());
    }

    @OnClick(R.id.me_share_rl)
    public void clickShare() {
        // Shares a fixed link with a fixed title, message and thumbnail image through
        // ShareHelper's LINK share type.
        ShareHelper.getInstance().share(ShareHelper.ShareType.LINK,getActivity(),
                "分享萨克斯大师",
                "Hi,哥们！我正在玩一款专门为萨友而生的app - 萨克斯大师。",
                "http://api.app-host.example/Activities/home",
                "http://images.app-host.example/face.png");
    }

    @OnClick(R.id.me_exit_rl)
    public void exitLogin(){
        // Login state is read fresh from the database here instead of from currentUser. With no
        // stored user the tap does nothing.
        User cuser = DBManager.INSTANCE.getUser();
        if(cuser != null) {
            new ActionSheet(null,
                    getString(R.string.tip_exit_login),
                    getString(R.string.ok),
                    new String[]{getString(R.string.cancel)}, null,
                    getHostContext(),
                    ActionSheet.DialogStyle.Alert,
                    new ActionSheetCallback() {
                        @Override
                        public void onItemClick(Object sender, String itemTitle, int which) {
                            // The callback treats which == -1 as the confirming OK button; any
                            // other value, such as the cancel item, is ignored.
                            if (which == -1) {
                                // yes
                                logout();
                            }
                        }
                    }).show();
        }
    }

    private void logout() {
        // Third-party OAuth records are removed before the server logout, so they are cleared even
        // if the network call later fails.
        UmengUtils.deleteAllOauth(getActivity());
        SessionManager.getInstance()
                .quitLogin(new Callback<QuitLoginResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<QuitLoginResponse> call, retrofit2.Response<QuitLoginResponse> response, boolean fromCache) {
                        // Both callbacks return early when isValid() is false, which keeps
                        // getActivity() from being used after the fragment has gone away while the
                        // request was in flight.
                        if(!isValid()) return;
                        // When the server reports an invalid result nothing happens: no toast, no
                        // navigation, and the user stays on this screen.
                        if(response.body().isValid())
                        {
                            ToastUtils.show(getActivity(), R.string.exit_login_success);
                            // Restarts the login screen in a cleared task and finishes the current
                            // activity, so the logged-in screens are not left on the back stack.
                            LoginActivity.startClearTask(getActivity());
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<QuitLoginResponse> call, Throwable throwable) {
                        if(!isValid()) return;
                        ErrorHandler.handle(getActivity(),throwable);
                    }
                });
    }

    /**
     * Fills the header views from user, or switches them to the logged-out layout when user is
     * null.
     */
    private void bindUser(User user){
        if(user != null) {
            mExitLoginRl.setVisibility(View.VISIBLE);
            Logger.e(TAG," update User face =" + user.getFace());
            loadFace(user.getFace());
            mNickNameTv.setText(user.getUsername());
            // The phone is masked only when it has at least 11 characters: the first three are
            // kept, five asterisks follow, then everything from index 8 on. For example,
            // 13812345678 becomes 138*****678. A shorter or null number leaves mPhoneTv showing
            // whatever text it had before.
            if (user.getMobile() != null && user.getMobile().length() >= 11) {
                StringBuilder sb = new StringBuilder(user.getMobile().substring(0, 3));
                sb.append("*****");
                if (user.getMobile().length() > 8)
                    sb.append(user.getMobile().substring(8, user.getMobile().length()));
                mPhoneTv.setText(sb.toString());
            }
            // Points are formatted into the R.string.point template by AdHelper rather than set as
            // raw text.
            AdHelper.setFormattedText(getHostContext(), pointTv, R.string.point, user.getPoint());
            cityTv.setText(user.getCity());
            levelLayout.setVisibility(View.VISIBLE);
            // A null level is passed as 0, so users without a level still get a drawable from
            // getLevelDrawable.
            int levelResId = ImageUtils.getLevelDrawable(getContext(),
                    (user.getLevel() == null ? 0 : user.getLevel())

            );
            levelImg.setImageResource(levelResId);
            // Each dot shows only for a positive count: is_remind controls the messages dot and
            // is_msg the private-letter dot.
            mMsgDot.setVisibility(user.getIs_remind() > 0 ?View.VISIBLE:View.GONE);
            mLetterDot.setVisibility(user.getIs_msg() > 0 ?View.VISIBLE:View.GONE);
        }else{
            // Logged-out state hides the exit row, the level and both dots, and shows the
            // login prompt in place of the name.
            mExitLoginRl.setVisibility(View.GONE);
            mNickNameTv.setText(R.string.login);
            // Clearing the phone text keeps a previous user's masked number from staying on screen
            // after logout.
            mPhoneTv.setText("");
            levelLayout.setVisibility(View.GONE);
            mMsgDot.setVisibility(View.GONE);
            mLetterDot.setVisibility(View.GONE);
        }
    }

    /**
     * The avatar URL is handed to ImageUtils, which loads it into mFaceImg using the host context.
     */
    private void loadFace(String faceUrl){
        ImageUtils.loadImage(getHostContext(), faceUrl, mFaceImg);
    }
}
