/*
 * Exercises UserApi end to end against the test server, each test covering one family of calls.
 * Calls answer through Reply objects whose body or failure the test reads. TestServer.login
 * switches the signed-in user between steps. Server state carries over between tests, so tests
 * that create data use fresh phone numbers, ids or nanoTime-stamped texts and look for their own
 * items.
 */
package com.cyvatro.api;

import static com.cyvatro.testing.TestServer.PASSWORD_MD5;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.model.SearchData;
import com.cyvatro.response.*;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * UserApi's calls against the running stub server, one family each.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private final UserApi api = UserApi.INSTANCE;

    /**
     * Runs before every test, so each one finds the server up.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    private static String newPhone() {
        // An 11-digit number made of "139" plus eight digits from the microsecond clock. For
        // example, nanoTime 123456789012345 gives 123456789012, then 56789012, so "13956789012";
        // repeated runs rarely reuse a number.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    @Test
    public void loginSucceedsWithThePasswordOnly() {
        Reply<LoginResponse> ok = new Reply<>();
        // The password goes over already hashed, as 32 hex characters.
        api.login("13800000001", PASSWORD_MD5, ok);
        assertTrue(ok.body().isValid());
        assertEquals("1", ok.body().data.getUser_id());
        assertNotNull(ok.body().data.getToken());

        Reply<LoginResponse> wrong = new Reply<>();
        api.login("13800000001", "0123456789abcdef0123456789abcdef", wrong);
        // A wrong hash still gets a reply body, but an invalid one carrying the error message.
        assertFalse(wrong.body().isValid());
        assertEquals("手机号或密码错误", wrong.body().msg);
    }

    @Test
    public void registerTakesOnlyTheSentCodeThenResetAndChangePassword() {
        String phone = newPhone();
        Reply<VerfyResponse> sent = new Reply<>();
        api.sendVerifyCode(phone, "reg", sent);
        assertTrue(sent.body().isValid());
        // Reads the code the server sent to this number.
        String code = TestServer.lastCode(phone);

        Reply<LoginResponse> wrongCode = new Reply<>();
        // Chooses whichever of two codes differs from the real one, so this attempt is always
        // wrong.
        api.register(phone, PASSWORD_MD5, code.equals("000000") ? "111111" : "000000", "新人", wrongCode);
        assertEquals("验证码错误", wrongCode.body().msg);

        Reply<LoginResponse> registered = new Reply<>();
        api.register(phone, PASSWORD_MD5, code, "新人", registered);
        assertEquals("新人", registered.body().data.getUsername());

        api.sendVerifyCode(phone, "passwordforgot", sent = new Reply<>());
        // Waiting here ensures the new code exists before lastCode reads it.
        sent.await();
        Reply<BaseResponse> reset = new Reply<>();
        api.resetPassword(phone, "11111111111111111111111111111111", TestServer.lastCode(phone), reset);
        assertTrue(reset.body().isValid());

        // Signing in as the new user makes changePassword carry that user's token.
        SessionManager.getInstance().saveLogin(registered.body());
        Reply<BaseResponse> changed = new Reply<>();
        // The old password is the one set by the reset just above.
        api.changePassword(phone, "11111111111111111111111111111111", "22222222222222222222222222222222", changed);
        assertTrue(changed.body().isValid());
        Reply<LoginResponse> login = new Reply<>();
        // Logging in with the new password proves the change took hold.
        api.login(phone, "22222222222222222222222222222222", login);
        assertTrue(login.body().isValid());
    }

    @Test
    public void callsNeedTheJwtUntilQuitLogin() {
        Reply<StartLoadResponse> anonymous = new Reply<>();
        api.startLoad(anonymous);
        // Without a token, the reply asks for a new login.
        assertTrue(anonymous.body().reLogin());

        TestServer.login("13800000002");
        Reply<StartLoadResponse> loggedIn = new Reply<>();
        api.startLoad(loggedIn);
        assertEquals("长笛小林", loggedIn.body().data.getUsername());

        Reply<QuitLoginResponse> quit = new Reply<>();
        // After quitLogin, the server again answers startLoad with a request to log in.
        api.quitLogin(quit);
        assertTrue(quit.body().isValid());
        Reply<StartLoadResponse> after = new Reply<>();
        api.startLoad(after);
        assertTrue(after.body().reLogin());
    }

    @Test
    public void thirdPartySignInHasNoPhoneUntilBound() {
        // A nanoTime-based uid makes the third-party account new on each run.
        String uid = "wx" + System.nanoTime();
        Reply<LoginResponse> signedIn = new Reply<>();
        api.thirdPartyLogin(uid, 1, "微信用户", null, signedIn);
        // A fresh third-party account has an empty mobile, not null.
        assertEquals("", signedIn.body().data.getMobile());

        String phone = newPhone();
        Reply<VerfyResponse> sent = new Reply<>();
        api.sendVerifyCode(phone, "binding", sent);
        sent.await();
        Reply<LoginResponse> bound = new Reply<>();
        api.bindPhone(phone, TestServer.lastCode(phone), uid, bound);
        assertEquals(phone, bound.body().data.getMobile());
        // Binding attaches the phone to the same user, not a new one.
        assertEquals(signedIn.body().data.getUser_id(), bound.body().data.getUser_id());
    }

    @Test
    public void aPagedListEndsWithAnEmptyPage() {
        Reply<CommentListResponse> first = new Reply<>();
        api.getComments("Video", "1", 0, first);
        // Page 0 has the seeded comments; page 1 is empty, which tells a client to stop paging.
        assertTrue(first.body().isNotEmpty());
        assertEquals("讲得很清楚", first.body().data.get(0).content);

        Reply<CommentListResponse> next = new Reply<>();
        api.getComments("Video", "1", 1, next);
        assertTrue(next.body().isEmpty());
    }

    @Test
    public void anUploadedPictureIsPostedThenListedAndServed() throws Exception {
        TestServer.login("13800000004");
        Reply<GetQiniuTokenResponse> token = new Reply<>();
        // The upload token comes from the API, signed in as user 4.
        api.getQiniuToken("active", null, token);
        String key = "pic" + System.nanoTime() + ".png";
        byte[] picture = {1, 2, 3, 4};
        // The file goes straight to the server's upload endpoint, not through UserApi.
        assertEquals(200, upload(token.body().data.qiniu, key, picture).code());

        String content = "练琴打卡 " + System.nanoTime();
        Reply<PushActiveResponse> posted = new Reply<>();
        // The post refers to the picture by the key it was uploaded under.
        api.publishActive(content, null, null, Collections.singletonList(key), 3, posted);
        assertTrue(posted.body().isValid());

        Reply<DiscoverResponse> list = new Reply<>();
        api.getDiscoverList(3, "0", 0, false, list);
        // The newest post comes first in this list.
        DiscoverResponse.DataBean post = list.body().data.get(0);
        assertEquals(content, post.content);
        assertEquals("鼓手大卫", post.username);
        // The post's first attachment URL must serve back the exact uploaded bytes.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(post.attachment[0]).build()).execute()) {
            assertArrayEquals(picture, file.body().bytes());
        }
    }

    @Test
    public void anUploadWithAForgedTokenIsRefused() throws Exception {
        // A token the server never issued is refused with 401.
        assertEquals(401, upload("stub:forged:e30", "x.png", new byte[]{1}).code());
    }

    /** The Qiniu SDK's form upload: token, key, file. */
    private static Response upload(String token, String key, byte[] data) throws Exception {
        // The form fields go in the order the upload endpoint expects: token, then key, then the
        // file part named by the key.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart("key", key)
                .addFormDataPart("file", key, RequestBody.create(data, MediaType.parse("image/png"))).build();
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        Response response = new OkHttpClient().newCall(new Request.Builder().url(base).post(body).build()).execute();
        // Closing frees the connection, and the status code stays readable, which is all callers
        // use.
        response.close();
        return response;
    }

    @Test
    public void aCommentOnAPostBecomesItsAuthorsUnreadMessageUntilRead() {
        TestServer.login("13800000004");
        String text = "好听 " + System.nanoTime();
        Reply<CommentResponse> comment = new Reply<>();
        // The comment is made as user 4, and the message then appears for user 3, the post's
        // author.
        api.commentActivity("2", text, "3", null, null, comment);
        assertTrue(comment.body().hasCommentId());

        TestServer.login("13800000003");
        Reply<MessageResponse> messages = new Reply<>();
        api.getMessages(0, messages);
        MessageResponse.DataBean message = messages.body().data.get(0);
        assertEquals(text, message.content);
        // A new message starts unread, as 0.
        assertEquals(0, message.isRead);

        MessageReadApi.markRead(message.id);
        // markRead takes no callback, so the test polls getMessages until the flag turns 1.
        TestServer.idleUntil(() -> {
            Reply<MessageResponse> again = new Reply<>();
            api.getMessages(0, again);
            return again.body().data.get(0).isRead == 1;
        });
    }

    @Test
    public void lettersMakeAConversation() {
        TestServer.login("13800000003");
        String text = "你好 " + System.nanoTime();
        Reply<AddMsgDetailResponse> sent = new Reply<>();
        api.addMsgDetail("4", text, sent);
        // The conversation id joins the two user ids, sender 3 and receiver 4.
        assertEquals("3_4", sent.body().data.msgId);

        TestServer.login("13800000004");
        Reply<MsgListResponse> list = new Reply<>();
        api.getMsgList(0, list);
        assertEquals(text, list.body().data.get(0).lastContent);
        assertEquals(0, list.body().data.get(0).userIdToRead);

        Reply<MsgDetailResponse> detail = new Reply<>();
        api.getMsgDetail(null, "3", 0, detail);
        // The newest letter is last in the detail list, so index getCount() - 1 holds it.
        assertEquals(text, detail.body().data.get(detail.body().getCount() - 1).content);
    }

    @Test
    public void followersAndTheFollowed() {
        TestServer.login("13800000004");
        Reply<FollowAddResponse> follow = new Reply<>();
        api.followAdd("2", follow);
        assertTrue(follow.body().isValid());
        Reply<FollowAddResponse> twice = new Reply<>();
        api.followAdd("2", twice);
        // Following the same user twice is refused.
        assertFalse(twice.body().isValid());

        Reply<GetUserInfoReponse> info = new Reply<>();
        api.getUserInfo("2", "4", info);
        // Once user 4 follows user 2, getUserInfo("2", "4") reports the follow flag as 1.
        assertEquals(1, info.body().data.getFollow());

        TestServer.login("13800000002");
        Reply<GetBaseFollowResponse> fans = new Reply<>();
        api.getFanList(0, fans);
        boolean found = false;
        for (com.cyvatro.response.model.MyFollowModel fan : fans.body().data) {
            // Scans the whole fan list, since user 4 need not be first.
            found |= "4".equals(fan.userId);
        }
        assertTrue(found);

        TestServer.login("13800000004");
        Reply<GetBaseFollowResponse> following = new Reply<>();
        api.getFollowList(0, following);
        assertEquals("长笛小林", following.body().data.get(0).username);
        Reply<FollowDelResponse> unfollow = new Reply<>();
        api.followDel("2", unfollow);
        assertTrue(unfollow.body().isValid());
    }

    @Test
    public void nearbyListsUsersByDistanceFromTheUploadedLocation() {
        TestServer.login("13800000004");
        Reply<UserLocationResponse> location = new Reply<>();
        api.uploadLocation("116.400", "39.910", location);
        assertTrue(location.body().isValid());

        Reply<NearByResponse> nearby = new Reply<>();
        api.getNearBy(0, nearby);
        // other tests locate their own users elsewhere: the seed users come nearest first among them
        StringBuilder seeds = new StringBuilder();
        for (com.cyvatro.response.model.NearBy user : nearby.body().data) {
            // matches needs the whole id to be 1, 2 or 3, so ids like 12 or 31 are skipped. For
            // the order 9, 1, 12, 2, 3 the string is "123".
            seeds.append(user.userId.matches("[1-3]") ? user.userId : "");
        }
        assertEquals("123", seeds.toString());
    }

    @Test
    public void musicSearchFiltersAndPagesByCursor() {
        Reply<MusicSearchResponse> dx1 = new Reply<>();
        // With the third argument 1, every hit's type_dx must be "1".
        api.searchMusic("0", null, 1, 0, 0, 0, dx1);
        for (SearchData item : dx1.body().data) {
            assertEquals("1", item.type_dx.type_dx);
        }
        Reply<MusicSearchResponse> keyword = new Reply<>();
        api.searchMusic("0", "欢乐", 0, 0, 0, 0, keyword);
        assertEquals("欢乐颂", keyword.body().data.get(0).title);

        Reply<MusicSearchResponse> after = new Reply<>();
        // Using the first hit's id as the cursor asks for what follows it, and for this keyword
        // nothing does.
        api.searchMusic(keyword.body().data.get(0).id, "欢乐", 0, 0, 0, 0, after);
        assertTrue(after.body().isEmpty());
    }

    @Test
    public void aDetailCountsItsLikeOncePerUser() {
        TestServer.login("13800000002");
        Reply<BaseResponse> like = new Reply<>();
        api.likeMusic("5", "2", like);
        assertTrue(like.body().isValid());
        Reply<BaseResponse> again = new Reply<>();
        api.likeMusic("5", "2", again);
        // The second like is refused with a message, not counted.
        assertEquals("已经赞过了", again.body().msg);

        Reply<VideoDoLikeResponse> video = new Reply<>();
        api.likeVideo("2", video);
        assertTrue(video.body().isValid());
        Reply<VideoDetailResponse> detail = new Reply<>();
        api.getVideoDetail("2", detail);
        assertEquals(1, detail.body().data.is_like);
        // The like count arrives as a string.
        assertEquals("13", detail.body().data.like_num);
    }

    @Test
    public void aCommentIsListedFirstAsTheUsersOwn() {
        TestServer.login("13800000001");
        Reply<CommentResponse> posted = new Reply<>();
        api.postComment("Music", "1", "3", "3", "1", "回复老周", posted);
        // hasCommentId shows the server accepted the comment and gave it an id.
        assertTrue(posted.body().hasCommentId());

        Reply<MouthpieceCommentResponse> comments = new Reply<>();
        api.getComments("Music", "1", 0, comments);
        assertEquals("回复老周", comments.body().data.get(0).content);
        // The listed comment carries the text of the comment it replies to.
        assertEquals("谢谢分享", comments.body().data.get(0).reply_content);
        // is_self 1 marks the signed-in user's own comment.
        assertEquals(1, comments.body().data.get(0).is_self);

        Reply<MeFootPrintResponse> footprints = new Reply<>();
        api.getFootPrints("1", 0, footprints);
        assertEquals("婚礼进行曲", footprints.body().data.get(0).title);
    }

    @Test
    public void aLikedPostShowsItsLikers() {
        TestServer.login("13800000003");
        Reply<ActivityDoLikeResponse> like = new Reply<>();
        api.doLikeActivity("3", like);
        assertTrue(like.body().isValid());

        Reply<ActivityDetailResponse> detail = new Reply<>();
        api.getActivityDetail("3", 0, detail);
        assertEquals(1, detail.body().data.is_like);
        // like_users is a single string of names; with one liker it is just that name.
        assertEquals("萨克斯老周", detail.body().data.like_users);
    }

    @Test
    public void anUploadedFaceAndEditedInfoAreTheUsersOwn() throws Exception {
        TestServer.login("13800000002");
        Reply<GetQiniuTokenResponse> token = new Reply<>();
        api.getQiniuToken("images", "face2.jpg", token);
        // This token is bound to the key face2.jpg, so another key is refused with 401 and the
        // named one is accepted.
        assertEquals(401, upload(token.body().data.qiniu, "other.jpg", new byte[]{1}).code());
        assertEquals(200, upload(token.body().data.qiniu, "face2.jpg", new byte[]{1}).code());
        Reply<UploadFaceResponse> face = new Reply<>();
        api.uploadFace("face2.jpg", face);
        Reply<EditInfoResponse> edited = new Reply<>();
        api.editInfo("长笛小林", "lin@example.com", 2, edited);
        assertTrue(edited.body().isValid());

        Reply<GetUserInfoReponse> info = new Reply<>();
        api.getUserInfo(info);
        assertEquals(face.body().data.face, info.body().data.getFace());
        // The stored face is a URL under the server's files/images path for the uploaded key.
        assertTrue(info.body().data.getFace().endsWith("files/images/face2.jpg"));
        assertEquals("lin@example.com", info.body().data.getEmail());
    }

    @Test
    public void anAddedShowIsOnTheShowsPage() throws Exception {
        TestServer.login("13800000001");
        String title = "独奏会 " + System.nanoTime();
        Reply<AddConsultationResponse> added = new Reply<>();
        api.addConsultation(title, "2025-02-01 19:00", "北京", "剧场", "小号独奏", null, added);
        assertTrue(added.body().isValid());
        // The shows page is a plain web page on the API host, fetched outside UserApi.
        String shows = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "pages/shows";
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(shows).build()).execute()) {
            // Its HTML must contain the new title.
            assertTrue(page.body().string().contains(title));
        }
    }

    @Test
    public void homeIndexHasSlidesTabsAndHotItems() {
        Reply<IndexResponse> index = new Reply<>();
        api.loadIndex(index);
        // The seeded home index has three slides and starts with these tab and item types.
        assertEquals(3, index.body().data.slide.size());
        assertEquals("yuepu", index.body().data.tabs.get(0).tag);
        assertEquals("Music", index.body().data.list.get(0).type);
        Reply<ConfigResponse> config = new Reply<>();
        api.getConfig(config);
        // The config reply's localUploadVideo is 60 in the seed data.
        assertEquals(60, config.body().data.localUploadVideo);
    }
}
