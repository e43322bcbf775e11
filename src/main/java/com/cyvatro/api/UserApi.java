/*
 * Gives each UserService endpoint one method that starts the request at once and returns the
 * running call. The service is built a single time, in the enum constructor, from the base URL
 * setting, a disk cache and a token source that reads SessionManager on every request; a login or
 * logout therefore takes effect on the next call without rebuilding anything. Replies reach
 * callers through the kit's Callback with a fromCache flag. Callers such as ActionHelper,
 * SessionManager and MessageReadApi check BaseResponse.isValid on the body themselves.
 */
package com.cyvatro.api;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.app.App;
import com.cyvatro.response.ActivityDetailResponse;
import com.cyvatro.response.ActivityDoLikeResponse;
import com.cyvatro.response.AddConsultationResponse;
import com.cyvatro.response.AddFavResponse;
import com.cyvatro.response.AddMsgDetailResponse;
import com.cyvatro.response.AudioDetailResponse;
import com.cyvatro.response.AudioDoLikeResponse;
import com.cyvatro.response.AudioListResponse;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.ClearRemindResponse;
import com.cyvatro.response.CommentListResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.ConfigResponse;
import com.cyvatro.response.DelFavResponse;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.response.EditInfoResponse;
import com.cyvatro.response.FavoriteResponse;
import com.cyvatro.response.FollowAddResponse;
import com.cyvatro.response.FollowDelResponse;
import com.cyvatro.response.GetBaseFollowResponse;
import com.cyvatro.response.GetQiniuTokenResponse;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.response.IndexResponse;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.MeFootPrintResponse;
import com.cyvatro.response.MessageResponse;
import com.cyvatro.response.MouthpieceCommentResponse;
import com.cyvatro.response.MsgDetailResponse;
import com.cyvatro.response.MsgListResponse;
import com.cyvatro.response.MusicDetailResponse;
import com.cyvatro.response.MusicSearchResponse;
import com.cyvatro.response.NearByResponse;
import com.cyvatro.response.PushActiveResponse;
import com.cyvatro.response.QuitLoginResponse;
import com.cyvatro.response.StartLoadResponse;
import com.cyvatro.response.UploadFaceResponse;
import com.cyvatro.response.UserLocationResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.response.VersionResponse;
import com.cyvatro.response.VideoDetailResponse;
import com.cyvatro.response.VideoDoLikeResponse;
import com.raldano.kit.api.BmbAPI;
import com.raldano.kit.api.BmbResponse;
import com.raldano.kit.api.cache.CacheCall;
import com.raldano.kit.api.cache.Callback;
import com.raldano.kit.api.cache.DiskCachingSystem;

import java.util.List;

/**
 * The app's server calls. Each one sends its request and hands the parsed reply to the callback on
 * the main thread; the returned CacheCall may be cancelled.
 */
public enum UserApi {
    /**
     * The single constant's constructor runs on the first use of UserApi.INSTANCE, and it reads a
     * resource through App.getInstance(), so that first use must come after the application object
     * exists.
     */
    INSTANCE;

    /**
     * Built once and never replaced; every public method delegates to it.
     */
    private final UserService service;

    /**
     * CODE_SUCCESS is set before the service is built, so it is in place before any request goes
     * through this instance; the field is static, so it holds for every BmbAPI in the process.
     */
    UserApi() {
        // the app's replies succeed with errno 0 (BaseResponse.isValid), not the kit's 20000
        BmbResponse.CODE_SUCCESS = new int[]{BaseResponse.ERRNO_SUCCESS};
        // The same api_base_url string that AppConstants builds its page links from, so the API
        // calls and the web pages point at one server.
        service = new BmbAPI(App.getInstance().getString(R.string.api_base_url), new BmbAPI.JWTGet() {
            @Override
            public boolean useJWT() {
                // A token is attached only while one is stored, so login, register and other calls
                // made before saveLogin go without one.
                return getJWT() != null;
            }

            @Override
            public String getJWT() {
                // Read from SharedPreferences on every request and not cached here, so
                // SessionManager.logout or saveLogin affects the very next call.
                return SessionManager.getInstance().getToken();
            }
        }, new DiskCachingSystem()).create(UserService.class);
    }

    /**
     * Starts the call and hands it back so callers can cancel it, for example when a screen
     * closes; every public method goes through here, so none returns a call that has not been
     * started.
     */
    private static <T> CacheCall<T> enqueue(CacheCall<T> call, Callback<T> cb) {
        call.enqueue(cb);
        return call;
    }

    // ---- account

    public CacheCall<ConfigResponse> getConfig(Callback<ConfigResponse> cb) {
        // Its endpoint has a cache mode, as do loadIndex and getResourceList, so the reply may
        // arrive with fromCache set.
        return enqueue(service.getConfig(), cb);
    }

    /**
     * The logged-in user as the server has it now.
     */
    public CacheCall<StartLoadResponse> startLoad(Callback<StartLoadResponse> cb) {
        return enqueue(service.startLoad(), cb);
    }

    /**
     * action: "reg", "passwordforgot", "binding" (or null).
     */
    public CacheCall<VerfyResponse> sendVerifyCode(String phone, String action, Callback<VerfyResponse> cb) {
        // A null action is left out of the form, as Retrofit does with null @Field values.
        return enqueue(service.sendVerifyCode(phone, action), cb);
    }

    public CacheCall<LoginResponse> register(String phone, String md5Pwd, String verifyCode, String nickName,
                                             Callback<LoginResponse> cb) {
        // Passwords are sent exactly as passed; nothing on this path hashes them, so callers must
        // pass the md5Pwd form already.
        return enqueue(service.register(phone, md5Pwd, verifyCode, nickName), cb);
    }

    public CacheCall<BaseResponse> resetPassword(String phone, String md5Pwd, String verifyCode, Callback<BaseResponse> cb) {
        return enqueue(service.resetPassword(phone, md5Pwd, verifyCode), cb);
    }

    /**
     * Binds a phone to the third-party account openId (the uid given to thirdPartyLogin).
     */
    public CacheCall<LoginResponse> bindPhone(String phone, String verifyCode, String openId, Callback<LoginResponse> cb) {
        return enqueue(service.bindPhone(phone, verifyCode, openId), cb);
    }

    public CacheCall<LoginResponse> login(String phone, String md5Pwd, Callback<LoginResponse> cb) {
        // Nothing here stores the session: a caller that gets a valid LoginResponse must hand it
        // to SessionManager.saveLogin.
        return enqueue(service.login(phone, md5Pwd), cb);
    }

    /**
     * type: 1 WeChat, 2 QQ, 3 Sina.
     */
    public CacheCall<LoginResponse> thirdPartyLogin(String uid, int type, String name, String iconUrl, Callback<LoginResponse> cb) {
        return enqueue(service.thirdPartyLogin(uid, type, name, iconUrl), cb);
    }

    public CacheCall<BaseResponse> changePassword(String mobile, String oldMd5, String newMd5, Callback<BaseResponse> cb) {
        return enqueue(service.changePassword(mobile, oldMd5, newMd5), cb);
    }

    /**
     * Ends the session on the server: its JWT is refused afterwards.
     */
    public CacheCall<QuitLoginResponse> quitLogin(Callback<QuitLoginResponse> cb) {
        // The request still carries the current token, which is why SessionManager.quitLogin
        // clears the local session only after the reply.
        return enqueue(service.quitLogin(), cb);
    }

    /**
     * The logged-in user.
     */
    public CacheCall<GetUserInfoReponse> getUserInfo(Callback<GetUserInfoReponse> cb) {
        // Both query values are null, so uid and login_uid are left out of the URL and only the
        // attached token names the user.
        return enqueue(service.getUserInfo(null, null), cb);
    }

    /**
     * Another user's profile; its follow is 1 when the logged-in user follows them.
     */
    public CacheCall<GetUserInfoReponse> getUserInfo(String uid, String loginUid, Callback<GetUserInfoReponse> cb) {
        return enqueue(service.getUserInfo(uid, loginUid), cb);
    }

    public CacheCall<EditInfoResponse> editInfo(String username, String email, Integer sex, Callback<EditInfoResponse> cb) {
        // Null arguments are left out of the form, so editInfo(name, null, null, cb) sends only
        // username; sex is an Integer, so it too can be left out.
        return enqueue(service.editInfo(username, email, sex), cb);
    }

    /**
     * An upload token for the bucket ("images", "active", "ugc-video"), for one key when key is
     * given.
     */
    public CacheCall<GetQiniuTokenResponse> getQiniuToken(String bucket, String key, Callback<GetQiniuTokenResponse> cb) {
        // A null key is left out of the query.
        return enqueue(service.getQiniuToken(bucket, key), cb);
    }

    /**
     * Makes the file uploaded under key (bucket "images") the user's face.
     */
    public CacheCall<UploadFaceResponse> uploadFace(String key, Callback<UploadFaceResponse> cb) {
        return enqueue(service.uploadFace(key), cb);
    }

    public CacheCall<UserLocationResponse> uploadLocation(String lng, String lat, Callback<UserLocationResponse> cb) {
        // Coordinates are sent as the strings given, with no formatting here.
        return enqueue(service.uploadLocation(lng, lat), cb);
    }

    /**
     * Users near the uploaded location, nearest first.
     */
    public CacheCall<NearByResponse> getNearBy(int page, Callback<NearByResponse> cb) {
        return enqueue(service.getNearBy(page), cb);
    }

    // ---- follows, footprints, letters, messages, favourites

    public CacheCall<FollowAddResponse> followAdd(String userId, Callback<FollowAddResponse> cb) {
        return enqueue(service.followAdd(userId), cb);
    }

    public CacheCall<FollowDelResponse> followDel(String userId, Callback<FollowDelResponse> cb) {
        return enqueue(service.followDel(userId), cb);
    }

    public CacheCall<GetBaseFollowResponse> getFollowList(int page, Callback<GetBaseFollowResponse> cb) {
        return enqueue(service.getFollowList(page), cb);
    }

    public CacheCall<GetBaseFollowResponse> getFanList(int page, Callback<GetBaseFollowResponse> cb) {
        return enqueue(service.getFanList(page), cb);
    }

    public CacheCall<MeFootPrintResponse> getFootPrints(String uid, int page, Callback<MeFootPrintResponse> cb) {
        return enqueue(service.getFootPrints(uid, page), cb);
    }

    public CacheCall<MsgListResponse> getMsgList(int page, Callback<MsgListResponse> cb) {
        return enqueue(service.getMsgList(page), cb);
    }

    /**
     * One conversation, newest page first; msgId may be null (found by userIdTo).
     */
    public CacheCall<MsgDetailResponse> getMsgDetail(String msgId, String userIdTo, int page, Callback<MsgDetailResponse> cb) {
        // A null msgId is left out of the query, leaving user_id_to to choose the conversation.
        return enqueue(service.getMsgDetail(msgId, userIdTo, page), cb);
    }

    public CacheCall<AddMsgDetailResponse> addMsgDetail(String userIdTo, String content, Callback<AddMsgDetailResponse> cb) {
        return enqueue(service.addMsgDetail(userIdTo, content), cb);
    }

    public CacheCall<MessageResponse> getMessages(int page, Callback<MessageResponse> cb) {
        return enqueue(service.getMessages(page), cb);
    }

    /**
     * MessageReadApi calls this with a callback that ignores the reply.
     */
    public CacheCall<ClearRemindResponse> markRead(String id, Callback<ClearRemindResponse> cb) {
        return enqueue(service.markRead(id), cb);
    }

    public CacheCall<FavoriteResponse> getFavorites(int page, Callback<FavoriteResponse> cb) {
        return enqueue(service.getFavorites(page), cb);
    }

    /**
     * type: "Music", "Video", "Audio", "Activity" (or "Article").
     */
    public CacheCall<AddFavResponse> addFavorite(String resourceId, String type, Callback<AddFavResponse> cb) {
        // ActionHelper wraps this and removeFavorite; removeFavorite names the resource and its
        // type, while deleteFavorite names a favourite entry, and all three post to the favorite
        // endpoints.
        return enqueue(service.addFavorite(resourceId, type), cb);
    }

    public CacheCall<DelFavResponse> removeFavorite(String resourceId, String type, Callback<DelFavResponse> cb) {
        return enqueue(service.removeFavorite(resourceId, type), cb);
    }

    public CacheCall<DelFavResponse> deleteFavorite(String favId, Callback<DelFavResponse> cb) {
        // favId is the favourite entry's own id, not the id of the resource it points to.
        return enqueue(service.deleteFavorite(favId), cb);
    }

    // ---- home, music, videos, audios, articles, comments

    public CacheCall<IndexResponse> loadIndex(Callback<IndexResponse> cb) {
        return enqueue(service.loadIndex(), cb);
    }

    /**
     * One page of videos, audios or articles (resourceType "Video", "Audio", "Article") of one
     * type, after lastId ("0" for the first page).
     */
    public CacheCall<AudioListResponse> getResourceList(String resourceType, int type, String lastId, Callback<AudioListResponse> cb) {
        // Every resourceType is parsed into AudioListResponse; because of the endpoint's cache
        // mode a reply may carry fromCache true, so callbacks should check the flag before
        // treating it as fresh.
        return enqueue(service.getResourceList(resourceType, type, lastId), cb);
    }

    /**
     * Scores matching the keyword and the filters (0: any), after cursor ("0" first).
     */
    public CacheCall<MusicSearchResponse> searchMusic(String cursor, String keyword, int dx, int jx, int style, int scene,
                                                      Callback<MusicSearchResponse> cb) {
        return enqueue(service.searchMusic(cursor, keyword, dx, jx, style, scene), cb);
    }

    public CacheCall<MusicDetailResponse> getMusicDetail(String musicId, Callback<MusicDetailResponse> cb) {
        return enqueue(service.getMusicDetail(musicId), cb);
    }

    public CacheCall<BaseResponse> likeMusic(String musicId, String userId, Callback<BaseResponse> cb) {
        // Unlike likeVideo and likeAudio, this sends the user id explicitly instead of relying
        // only on the token.
        return enqueue(service.likeMusic(musicId, userId), cb);
    }

    public CacheCall<VideoDetailResponse> getVideoDetail(String id, Callback<VideoDetailResponse> cb) {
        return enqueue(service.getVideoDetail(id), cb);
    }

    public CacheCall<AudioDetailResponse> getAudioDetail(String id, Callback<AudioDetailResponse> cb) {
        return enqueue(service.getAudioDetail(id), cb);
    }

    public CacheCall<VideoDoLikeResponse> likeVideo(String id, Callback<VideoDoLikeResponse> cb) {
        return enqueue(service.likeVideo(id), cb);
    }

    public CacheCall<AudioDoLikeResponse> likeAudio(String id, Callback<AudioDoLikeResponse> cb) {
        return enqueue(service.likeAudio(id), cb);
    }

    /**
     * Comments of a resource: type "Music" replies MouthpieceCommentResponse, "Video" and "Audio"
     * CommentListResponse.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseResponse> CacheCall<T> getComments(String type, String resourceId, int page, Callback<T> cb) {
        // "Music".equals(type) tolerates a null type, which takes the video and audio branch.
        CacheCall<?> call = "Music".equals(type) ? service.getMusicComments(type, resourceId, page)
                : service.getComments(type, resourceId, page);
        // Unchecked: T must match type, since getComments("Video", id, 0, cb) with a Callback of
        // MouthpieceCommentResponse compiles, but the mismatch shows up as a ClassCastException
        // wherever the callback uses the body.
        return enqueue((CacheCall<T>) call, cb);
    }

    public CacheCall<CommentResponse> postComment(String type, String resourceId, String replyUserId, String replyCommentId,
                                                  String userId, String content, Callback<CommentResponse> cb) {
        // Null reply ids are left out of the form.
        return enqueue(service.postComment(type, resourceId, replyUserId, replyCommentId, userId, content), cb);
    }

    // ---- discover posts ("activities") and shows

    public CacheCall<DiscoverResponse> getDiscoverList(int type, String lastId, int page, boolean loadMore,
                                                       Callback<DiscoverResponse> cb) {
        return enqueue(service.getDiscoverList(type, lastId, page, loadMore), cb);
    }

    /**
     * The post with its comments' page (page 0 holds the first comments).
     */
    public CacheCall<ActivityDetailResponse> getActivityDetail(String activityId, int page, Callback<ActivityDetailResponse> cb) {
        return enqueue(service.getActivityDetail(activityId, page), cb);
    }

    public CacheCall<ActivityDoLikeResponse> doLikeActivity(String activityId, Callback<ActivityDoLikeResponse> cb) {
        return enqueue(service.doLikeActivity(activityId), cb);
    }

    public CacheCall<CommentResponse> commentActivity(String activityId, String content, String authorUserId, String replyUserId,
                                                      String replyCommentId, Callback<CommentResponse> cb) {
        // The order differs from postComment: content comes before the author and reply ids here,
        // so swapped string arguments would still compile.
        return enqueue(service.commentActivity(activityId, content, authorUserId, replyUserId, replyCommentId), cb);
    }

    /**
     * A new post of typeCode (1-3 pictures, 4 video, 5 audio) with the keys of its uploaded files.
     */
    public CacheCall<PushActiveResponse> publishActive(String content, String audioKey, String videoKey, List<String> picKeys,
                                                       int typeCode, Callback<PushActiveResponse> cb) {
        // Each key in picKeys goes as its own "pics" field, so a list of k1 and k2 sends
        // pics=k1&pics=k2; a null audioKey or videoKey is left out. typeCode uses the same numbers
        // as ActivityConstants.ContentType.type.
        return enqueue(service.publishActive(content, audioKey, videoKey, picKeys, typeCode), cb);
    }

    public CacheCall<AddConsultationResponse> addConsultation(String title, String time, String city, String address,
                                                              String description, String imageKey,
                                                              Callback<AddConsultationResponse> cb) {
        // time is sent as the string given; imageKey is the key of a file already uploaded.
        return enqueue(service.addConsultation(title, time, city, address, description, imageKey), cb);
    }

    // ---- app update

    /**
     * The newest release of the app.
     */
    public CacheCall<VersionResponse> checkVersion(Callback<VersionResponse> cb) {
        return enqueue(service.checkVersion(), cb);
    }
}
