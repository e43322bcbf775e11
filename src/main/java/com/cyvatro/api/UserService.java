/*
 * Declares the server's endpoints for BmbAPI to turn into CacheCall objects; UserApi builds the
 * single instance, and being package-private, the interface is reachable only from
 * com.cyvatro.api. Paths are relative and resolve under the base URL, so none may start with a
 * slash, which would replace the base path. GET methods send their arguments as query parameters
 * and POST methods as form fields; null values of either are left out, which UserApi relies on for
 * optional arguments. Only getConfig, loadIndex and getResourceList carry a @Cache mode.
 */
package com.cyvatro.api;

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
import com.raldano.kit.api.cache.Cache;
import com.raldano.kit.api.cache.CacheCall;
import com.raldano.kit.api.cache.CacheMode;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's endpoints (stubs/server implements them). The user is the one whose JWT the
 * request carries; pages count from 0.
 */
interface UserService {

    // ---- account
    @GET("config")
    @Cache(CacheMode.REQUEST_FAILED_READ_CACHE)
    CacheCall<ConfigResponse> getConfig();

    /**
     * No parameters: the reply depends only on the token that UserApi attaches.
     */
    @GET("user/start")
    CacheCall<StartLoadResponse> startLoad();

    @FormUrlEncoded
    @POST("user/verify-code")
    CacheCall<VerfyResponse> sendVerifyCode(@Field("phone") String phone, @Field("action") String action);

    /**
     * The Java names differ from the form names: md5Pwd goes as password and verifyCode as code.
     */
    @FormUrlEncoded
    @POST("user/register")
    CacheCall<LoginResponse> register(@Field("phone") String phone, @Field("password") String md5Pwd,
                                      @Field("code") String verifyCode, @Field("nickname") String nickName);

    @FormUrlEncoded
    @POST("user/reset-password")
    CacheCall<BaseResponse> resetPassword(@Field("phone") String phone, @Field("password") String md5Pwd,
                                          @Field("code") String verifyCode);

    /**
     * open_id carries the uid given earlier to third-party-login.
     */
    @FormUrlEncoded
    @POST("user/bind-phone")
    CacheCall<LoginResponse> bindPhone(@Field("phone") String phone, @Field("code") String verifyCode,
                                       @Field("open_id") String openId);

    @FormUrlEncoded
    @POST("user/login")
    CacheCall<LoginResponse> login(@Field("phone") String phone, @Field("password") String md5Pwd);

    @FormUrlEncoded
    @POST("user/third-party-login")
    CacheCall<LoginResponse> thirdPartyLogin(@Field("uid") String uid, @Field("type") int type,
                                             @Field("name") String name, @Field("icon_url") String iconUrl);

    /**
     * This endpoint names the phone "mobile", while the other account endpoints use "phone".
     */
    @FormUrlEncoded
    @POST("user/change-password")
    CacheCall<BaseResponse> changePassword(@Field("mobile") String mobile, @Field("old_password") String oldMd5,
                                           @Field("new_password") String newMd5);

    @POST("user/quit")
    CacheCall<QuitLoginResponse> quitLogin();

    /**
     * Either query may be null and is then left out of the URL.
     */
    @GET("user/info")
    CacheCall<GetUserInfoReponse> getUserInfo(@Query("uid") String uid, @Query("login_uid") String loginUid);

    /**
     * sex is boxed, so a null leaves the field out instead of sending 0.
     */
    @FormUrlEncoded
    @POST("user/edit")
    CacheCall<EditInfoResponse> editInfo(@Field("username") String username, @Field("email") String email,
                                         @Field("sex") Integer sex);

    /**
     * key may be null and is then left out of the query.
     */
    @GET("qiniu/token")
    CacheCall<GetQiniuTokenResponse> getQiniuToken(@Query("bucket") String bucket, @Query("key") String key);

    @FormUrlEncoded
    @POST("user/face")
    CacheCall<UploadFaceResponse> uploadFace(@Field("key") String key);

    @FormUrlEncoded
    @POST("user/location")
    CacheCall<UserLocationResponse> uploadLocation(@Field("lng") String lng, @Field("lat") String lat);

    /**
     * page is a primitive int, so it is always sent, page=0 included.
     */
    @GET("user/nearby")
    CacheCall<NearByResponse> getNearBy(@Query("page") int page);

    // ---- follows, footprints, letters, messages, favourites
    @FormUrlEncoded
    @POST("follow/add")
    CacheCall<FollowAddResponse> followAdd(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("follow/del")
    CacheCall<FollowDelResponse> followDel(@Field("user_id") String userId);

    @GET("follow/list")
    CacheCall<GetBaseFollowResponse> getFollowList(@Query("page") int page);

    @GET("follow/fans")
    CacheCall<GetBaseFollowResponse> getFanList(@Query("page") int page);

    @GET("user/footprints")
    CacheCall<MeFootPrintResponse> getFootPrints(@Query("uid") String uid, @Query("page") int page);

    @GET("letter/list")
    CacheCall<MsgListResponse> getMsgList(@Query("page") int page);

    /**
     * msg_id may be null and is then left out, leaving user_id_to to select the conversation.
     */
    @GET("letter/detail")
    CacheCall<MsgDetailResponse> getMsgDetail(@Query("msg_id") String msgId, @Query("user_id_to") String userIdTo,
                                              @Query("page") int page);

    @FormUrlEncoded
    @POST("letter/add")
    CacheCall<AddMsgDetailResponse> addMsgDetail(@Field("user_id_to") String userIdTo, @Field("content") String content);

    @GET("message/list")
    CacheCall<MessageResponse> getMessages(@Query("page") int page);

    @FormUrlEncoded
    @POST("message/read")
    CacheCall<ClearRemindResponse> markRead(@Field("id") String id);

    @GET("favorite/list")
    CacheCall<FavoriteResponse> getFavorites(@Query("page") int page);

    /**
     * favorite/add takes the resource and its type; favorite/del below is declared twice with
     * different fields.
     */
    @FormUrlEncoded
    @POST("favorite/add")
    CacheCall<AddFavResponse> addFavorite(@Field("resource_id") String resourceId, @Field("type") String type);

    /**
     * Shares favorite/del with removeFavorite; the two differ only in the fields sent, fav_id here
     * against resource_id and type.
     */
    @FormUrlEncoded
    @POST("favorite/del")
    CacheCall<DelFavResponse> deleteFavorite(@Field("fav_id") String favId);

    /**
     * Same path as deleteFavorite, but names the resource and its type rather than a favourite
     * entry.
     */
    @FormUrlEncoded
    @POST("favorite/del")
    CacheCall<DelFavResponse> removeFavorite(@Field("resource_id") String resourceId, @Field("type") String type);

    // ---- home, music, videos, audios, articles, comments
    @GET("index")
    @Cache(CacheMode.REQUEST_FAILED_READ_CACHE)
    CacheCall<IndexResponse> loadIndex();

    /**
     * The only endpoint with FIRST_CACHE_THEN_REQUEST; last_id is a string, "0" for the first
     * page.
     */
    @GET("resource/list")
    @Cache(CacheMode.FIRST_CACHE_THEN_REQUEST)
    CacheCall<AudioListResponse> getResourceList(@Query("resource_type") String resourceType, @Query("type") int type,
                                                 @Query("last_id") String lastId);

    /**
     * All four int filters are always sent, 0 included, since primitives cannot be left out.
     */
    @GET("music/search")
    CacheCall<MusicSearchResponse> searchMusic(@Query("cursor") String cursor, @Query("keyword") String keyword,
                                               @Query("dx") int dx, @Query("jx") int jx, @Query("style") int style,
                                               @Query("scene") int scene);

    @GET("music/detail")
    CacheCall<MusicDetailResponse> getMusicDetail(@Query("id") String musicId);

    /**
     * Carries user_id in the form, unlike video/like and audio/like, which send only the resource
     * id.
     */
    @FormUrlEncoded
    @POST("music/like")
    CacheCall<BaseResponse> likeMusic(@Field("id") String musicId, @Field("user_id") String userId);

    @GET("video/detail")
    CacheCall<VideoDetailResponse> getVideoDetail(@Query("id") String id);

    @GET("audio/detail")
    CacheCall<AudioDetailResponse> getAudioDetail(@Query("id") String id);

    @FormUrlEncoded
    @POST("video/like")
    CacheCall<VideoDoLikeResponse> likeVideo(@Field("id") String id);

    @FormUrlEncoded
    @POST("audio/like")
    CacheCall<AudioDoLikeResponse> likeAudio(@Field("id") String id);

    /** Comments of a music score (type "Music"). */
    @GET("comment/list")
    CacheCall<MouthpieceCommentResponse> getMusicComments(@Query("type") String type, @Query("resource_id") String resourceId,
                                                          @Query("page") int page);

    /** Comments of a video or an audio. */
    @GET("comment/list")
    CacheCall<CommentListResponse> getComments(@Query("type") String type, @Query("resource_id") String resourceId,
                                               @Query("page") int page);

    /**
     * Null reply_user_id and reply_comment_id are left out of the form.
     */
    @FormUrlEncoded
    @POST("comment/add")
    CacheCall<CommentResponse> postComment(@Field("type") String type, @Field("resource_id") String resourceId,
                                           @Field("reply_user_id") String replyUserId,
                                           @Field("reply_comment_id") String replyCommentId,
                                           @Field("user_id") String userId, @Field("content") String content);

    // ---- discover posts ("activities") and shows
    @GET("activity/list")
    CacheCall<DiscoverResponse> getDiscoverList(@Query("type") int type, @Query("last_id") String lastId,
                                                @Query("page") int page, @Query("load_more") boolean loadMore);

    @GET("activity/detail")
    CacheCall<ActivityDetailResponse> getActivityDetail(@Query("id") String activityId, @Query("page") int page);

    @FormUrlEncoded
    @POST("activity/like")
    CacheCall<ActivityDoLikeResponse> doLikeActivity(@Field("id") String activityId);

    /**
     * The activity's id goes in the field "id"; null reply fields are left out.
     */
    @FormUrlEncoded
    @POST("activity/comment")
    CacheCall<CommentResponse> commentActivity(@Field("id") String activityId, @Field("content") String content,
                                               @Field("author_user_id") String authorUserId,
                                               @Field("reply_user_id") String replyUserId,
                                               @Field("reply_comment_id") String replyCommentId);

    @FormUrlEncoded
    @POST("activity/publish")
    CacheCall<PushActiveResponse> publishActive(@Field("content") String content, @Field("audio") String audioKey,
                                                @Field("video") String videoKey, @Field("pics") List<String> picKeys,
                                                @Field("type") int typeCode);

    /**
     * image carries the key of a file already uploaded, not the file itself.
     */
    @FormUrlEncoded
    @POST("consultation/add")
    CacheCall<AddConsultationResponse> addConsultation(@Field("title") String title, @Field("time") String time,
                                                       @Field("city") String city, @Field("address") String address,
                                                       @Field("description") String description,
                                                       @Field("image") String imageKey);

    // ---- app update
    @GET("app/version")
    CacheCall<VersionResponse> checkVersion();
}
