package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub server's calls (part of the stand-in for the app's server, see StubServer) over its
 * in-memory tables. Replies are {errno, msg, data}: errno 0 success, 102 an empty page, 3 a missing
 * or refused token, 1 any other refusal. The caller is the user of the JWT it was given at login.
 */
class Api {
    static final int PAGE_SIZE = 10;
    private static final Set<String> BUCKETS = new HashSet<>(java.util.Arrays.asList("images", "active", "ugc-video"));

    /** A refusal: the reply carries this errno and message. */
    static final class ApiError extends RuntimeException {
        final int errno;

        ApiError(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    /** A success with its own message. */
    private static final class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private interface Call {
        Object run(StubServer.Req r);
    }

    private final StubServer server;
    private final Map<String, Object> seed;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    /** phone -> {code, action} */
    final Map<String, String[]> codes = new HashMap<>();
    /** uploaded files: "bucket/key" -> bytes */
    final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> revokedTokens = new HashSet<>();
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    Api(StubServer server, Map<String, Object> seed) {
        this.server = server;
        this.seed = seed;
        random.nextBytes(secret);
        for (Map.Entry<String, Object> table : ((Map<String, Object>) seed.get("tables")).entrySet()) {
            tables.put(table.getKey(), (List<Map<String, Object>>) table.getValue());
        }
        seedMedia(seed.get("tables"));
        accountCalls();
        socialCalls();
        contentCalls();
        updateCalls();
    }

    Object call(String path, StubServer.Req r) {
        Call call = calls.get(path);
        if (call == null) {
            return null;
        }
        try {
            Object result = call.run(r);
            return result instanceof Ok ? obj("errno", 0, "msg", ((Ok) result).msg, "data", ((Ok) result).data)
                    : obj("errno", 0, "msg", "ok", "data", result);
        } catch (ApiError e) {
            return obj("errno", e.errno, "msg", e.getMessage());
        }
    }

    // ------------------------------------------------------------------ account

    private void accountCalls() {
        calls.put("config", r -> seed.get("config"));
        calls.put("user/start", r -> userJson(me(r)));
        calls.put("user/verify-code", r -> {
            String phone = required(r, "phone");
            String action = r.param("action");
            Map<String, Object> user = find("users", "mobile", phone);
            if ("reg".equals(action) && user != null) {
                throw new ApiError(1, "该手机号已注册");
            }
            if ("passwordforgot".equals(action) && user == null) {
                throw new ApiError(1, "该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, new String[]{code, action});
            System.out.println("[stub server] verification code for " + phone + ": " + code);
            return new Ok("验证码已发送", null);
        });
        calls.put("user/register", r -> {
            String phone = required(r, "phone");
            checkCode(phone, r.param("code"), "reg");
            if (find("users", "mobile", phone) != null) {
                throw new ApiError(1, "该手机号已注册");
            }
            Map<String, Object> user = insert("users", "user_id", obj("mobile", phone, "password", required(r, "password"),
                    "username", r.param("nickname") != null ? r.param("nickname") : phone, "face", "images/face.png",
                    "email", "", "sex", 0, "level", 1, "point", "0", "city", ""));
            return new Ok("注册成功", loginJson(user));
        });
        calls.put("user/reset-password", r -> {
            String phone = required(r, "phone");
            checkCode(phone, r.param("code"), "passwordforgot");
            Map<String, Object> user = find("users", "mobile", phone);
            if (user == null) {
                throw new ApiError(1, "该手机号未注册");
            }
            user.put("password", required(r, "password"));
            return new Ok("密码已重置", null);
        });
        calls.put("user/bind-phone", r -> {
            String phone = required(r, "phone");
            checkCode(phone, r.param("code"), "binding");
            Map<String, Object> third = r.param("open_id") == null ? null : find("users", "open_id", r.param("open_id"));
            if (third == null) {
                throw new ApiError(1, "请先用第三方账号登录");
            }
            Map<String, Object> owner = find("users", "mobile", phone);
            if (owner != null && owner != third) {
                // the phone has an account already: the third-party sign-in joins it
                owner.put("open_id", third.get("open_id"));
                third.remove("open_id");
                return new Ok("绑定成功", loginJson(owner));
            }
            third.put("mobile", phone);
            return new Ok("绑定成功", loginJson(third));
        });
        calls.put("user/login", r -> {
            Map<String, Object> user = find("users", "mobile", required(r, "phone"));
            if (user == null || !String.valueOf(user.get("password")).equals(r.param("password"))) {
                throw new ApiError(1, "手机号或密码错误");
            }
            return new Ok("登录成功", loginJson(user));
        });
        calls.put("user/third-party-login", r -> {
            String uid = required(r, "uid");
            Map<String, Object> user = find("users", "open_id", uid);
            if (user == null) {
                user = insert("users", "user_id", obj("open_id", uid, "third_type", r.intParam("type", 0),
                        "username", r.param("name") != null ? r.param("name") : "user" + uid, "face", r.param("icon_url"),
                        "mobile", "", "email", "", "sex", 0, "level", 1, "point", "0", "city", ""));
            }
            return new Ok("登录成功", loginJson(user));
        });
        calls.put("user/change-password", r -> {
            Map<String, Object> me = me(r);
            if (!String.valueOf(me.get("mobile")).equals(r.param("mobile")) || !String.valueOf(me.get("password")).equals(r.param("old_password"))) {
                throw new ApiError(1, "原密码错误");
            }
            me.put("password", required(r, "new_password"));
            return new Ok("密码已修改", null);
        });
        calls.put("user/quit", r -> {
            me(r);
            revokedTokens.add(r.token);
            return new Ok("已退出登录", null);
        });
        calls.put("user/info", r -> {
            if (r.param("uid") == null) {
                return userJson(me(r));
            }
            Map<String, Object> user = existing("users", "user_id", r.param("uid"));
            Map<String, Object> json = userJson(user);
            String viewer = viewer(r) != null ? viewer(r) : r.param("login_uid");
            json.put("follow", follows(viewer, id(user)) ? 1 : 0);
            return json;
        });
        calls.put("user/edit", r -> {
            Map<String, Object> me = me(r);
            for (String key : new String[]{"username", "email"}) {
                if (r.param(key) != null) {
                    me.put(key, r.param(key));
                }
            }
            if (r.param("sex") != null) {
                me.put("sex", r.intParam("sex", 0));
            }
            return new Ok("修改成功", null);
        });
        calls.put("qiniu/token", r -> {
            me(r);
            String bucket = r.param("bucket");
            if (!BUCKETS.contains(bucket)) {
                throw new ApiError(1, "未知的存储空间");
            }
            String policy = base64(StubServer.GSON.toJson(obj("scope", r.param("key") == null ? bucket : bucket + ":" + r.param("key"),
                    "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
            // The token has Qiniu's access-key:signature:policy shape, but the access key is the
            // literal "stub" and the signing key is this run's random secret, so only this
            // server's upload accepts it and Qiniu itself would refuse it.
            return obj("qiniu", "stub:" + base64(hmac("HmacSHA1", policy)) + ":" + policy);
        });
        calls.put("user/face", r -> {
            Map<String, Object> me = me(r);
            String path = "images/" + required(r, "key");
            if (!files.containsKey(path)) {
                throw new ApiError(1, "文件未上传");
            }
            me.put("face", "files/" + path);
            return obj("face", url("files/" + path));
        });
        calls.put("user/location", r -> {
            Map<String, Object> me = me(r);
            try {
                me.put("lng", Double.parseDouble(r.param("lng")));
                me.put("lat", Double.parseDouble(r.param("lat")));
            } catch (NumberFormatException | NullPointerException e) {
                throw new ApiError(1, "位置无效");
            }
            return obj("lng", r.param("lng"), "lat", r.param("lat"));
        });
        calls.put("user/nearby", r -> {
            final Map<String, Object> me = me(r);
            if (me.get("lat") == null) {
                throw new ApiError(1, "请先开启定位");
            }
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> user : table("users")) {
                if (user != me && user.get("lat") != null) {
                    near.add(user);
                }
            }
            near.sort(Comparator.comparingDouble(u -> distance(me, u)));
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> user : page(near, r)) {
                double km = distance(me, user);
                page.add(obj("user_id", id(user), "username", user.get("username"), "face", url(text(user, "face")),
                        "city", user.get("city"), "level", user.get("level"), "sex", text(user, "sex"),
                        "lng", text(user, "lng"), "lat", text(user, "lat"),
                        "distance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km),
                        "follow", follows(id(me), id(user)) ? 1 : 0));
            }
            return page;
        });
    }

    private void checkCode(String phone, String code, String action) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(code) || (sent[1] != null && !sent[1].equals(action))) {
            throw new ApiError(1, "验证码错误");
        }
        codes.remove(phone);
    }

    private Map<String, Object> userJson(Map<String, Object> user) {
        String uid = id(user);
        return obj("user_id", uid, "username", user.get("username"), "face", url(text(user, "face")),
                "email", user.get("email"), "sex", user.get("sex"), "level", user.get("level"),
                "mobile", user.get("mobile"), "point", user.get("point"), "city", user.get("city"),
                "is_remind", count("messages", "user_id", uid, "is_read", 0),
                "is_msg", count("letters", "user_id_to", uid, "is_read", 0), "follow", 0);
    }

    private Map<String, Object> loginJson(Map<String, Object> user) {
        Map<String, Object> json = userJson(user);
        json.put("token", token(id(user)));
        return json;
    }

    // ---- tokens: a JWT (HS256) whose sub is the user id; Qiniu upload tokens (HMAC-SHA1 signed policy)

    private String token(String userId) {
        long now = System.currentTimeMillis() / 1000;
        String header = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = base64(StubServer.GSON.toJson(obj("iss", "stub-server", "iat", now, "exp", now + 30 * 24 * 3600,
                "aud", "app", "sub", userId, "jti", Long.toHexString(random.nextLong()))).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + base64(hmac("HmacSHA256", header + "." + payload));
    }

    /**
     * The caller, from the request's JWT; errno 3 without a valid one.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> me(StubServer.Req r) {
        String[] parts = r.token == null ? new String[0] : r.token.split("\\.");
        if (parts.length != 3 || revokedTokens.contains(r.token)
                || !MessageDigest.isEqual(parts[2].getBytes(StandardCharsets.US_ASCII),
                base64(hmac("HmacSHA256", parts[0] + "." + parts[1])).getBytes(StandardCharsets.US_ASCII))) {
            throw new ApiError(3, "请先登录");
        }
        Map<String, Object> claims = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        Map<String, Object> user = find("users", "user_id", claims.get("sub"));
        if (user == null || ((Number) claims.get("exp")).longValue() < System.currentTimeMillis() / 1000) {
            throw new ApiError(3, "登录已过期，请重新登录");
        }
        return user;
    }

    private byte[] hmac(String algorithm, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret, algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * The Qiniu SDK's form upload: multipart token, key, file. Stores the file under bucket/key.
     */
    @SuppressWarnings("unchecked")
    Object upload(StubServer.Req r) {
        String token = r.param("token");
        String[] parts = token == null ? new String[0] : token.split(":");
        byte[] file = r.files.get("file");
        // The access key before the first colon is not looked at; Qiniu finds the account and its
        // signing key from it.
        if (parts.length != 3 || !parts[1].equals(base64(hmac("HmacSHA1", parts[2]))) || file == null) {
            return new ApiError(401, "bad token");
        }
        Map<String, Object> policy = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), Map.class);
        String scope = String.valueOf(policy.get("scope"));
        String bucket = scope.contains(":") ? scope.substring(0, scope.indexOf(':')) : scope;
        // With no key field a random hex key is made, where Qiniu, without a saveKey in the
        // policy, names the file by its content hash.
        String key = r.param("key") != null ? r.param("key") : Long.toHexString(random.nextLong());
        if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000
                || (scope.contains(":") && !scope.equals(bucket + ":" + key))) {
            return new ApiError(401, "token out of scope");
        }
        // Overwrites any file already under the key, even when the scope names only the bucket;
        // Qiniu allows only new files for such a scope and refuses an existing key.
        files.put(bucket + "/" + key, file);
        // The hash is the hex of Arrays.hashCode, not Qiniu's etag (a SHA-1 based hash of the
        // content), so it matches no hash computed the Qiniu way.
        return obj("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
    }

    // ------------------------------------------------------------------ follows, footprints, letters, messages, favourites

    private void socialCalls() {
        calls.put("follow/add", r -> {
            Map<String, Object> me = me(r);
            Map<String, Object> user = existing("users", "user_id", r.param("user_id"));
            if (user == me || follows(id(me), id(user))) {
                throw new ApiError(1, user == me ? "不能关注自己" : "已经关注了");
            }
            insert("follows", "id", obj("user_id", id(me), "follow_id", id(user)));
            return new Ok("关注成功", null);
        });
        calls.put("follow/del", r -> {
            Map<String, Object> me = me(r);
            Map<String, Object> follow = find("follows", "user_id", id(me), "follow_id", r.param("user_id"));
            if (follow == null) {
                throw new ApiError(1, "还没有关注");
            }
            table("follows").remove(follow);
            return new Ok("已取消关注", null);
        });
        calls.put("follow/list", r -> followJson(r, "user_id", "follow_id"));
        calls.put("follow/fans", r -> followJson(r, "follow_id", "user_id"));
        calls.put("user/footprints", r -> {
            Map<String, Object> user = existing("users", "user_id", r.param("uid"));
            List<Map<String, Object>> trail = new ArrayList<>();
            for (Map<String, Object> c : where("comments", "user_id", id(user))) {
                Map<String, Object> res = resource(text(c, "type"), text(c, "resource_id"));
                Map<String, Object> replied = c.get("reply_user_id") == null ? null : find("users", "user_id", c.get("reply_user_id"));
                trail.add(obj("type", c.get("type"), "resource_id", c.get("resource_id"), "title", title(text(c, "type"), res),
                        "username", user.get("username"), "reply_uid", c.get("reply_user_id"),
                        "reply_username", replied == null ? null : replied.get("username"),
                        "day", day(c), "ctime", c.get("ctime"), "content", c.get("content"),
                        "title_pic", res == null ? null : url(text(res, "title_pic")), "brief", res == null ? null : brief(res)));
            }
            for (Map<String, Object> a : where("activities", "user_id", id(user))) {
                trail.add(obj("type", "Activity", "resource_id", a.get("activity_id"), "title", brief(a),
                        "username", user.get("username"), "day", day(a), "ctime", a.get("ctime"), "content", a.get("content"),
                        "title_pic", url(titlePic(a)), "brief", brief(a)));
            }
            trail.sort((a, b) -> text(b, "ctime").compareTo(text(a, "ctime")));
            return page(trail, r);
        });
        calls.put("letter/list", r -> {
            String me = id(me(r));
            Map<String, Map<String, Object>> last = new LinkedHashMap<>();
            Set<String> unread = new HashSet<>();
            for (Map<String, Object> letter : table("letters")) {
                if (me.equals(text(letter, "user_id_from")) || me.equals(text(letter, "user_id_to"))) {
                    String conversation = conversation(text(letter, "user_id_from"), text(letter, "user_id_to"));
                    last.remove(conversation);
                    last.put(conversation, letter);
                    if (me.equals(text(letter, "user_id_to")) && number(letter, "is_read") == 0) {
                        unread.add(conversation);
                    }
                }
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                Map<String, Object> letter = e.getValue();
                String other = me.equals(text(letter, "user_id_from")) ? text(letter, "user_id_to") : text(letter, "user_id_from");
                items.add(0, obj("msg_id", e.getKey(), "last_content", letter.get("content"), "ctime", letter.get("ctime"),
                        "user_id_to", letter.get("user_id_to"), "user_id_from", letter.get("user_id_from"),
                        "user_id_to_read", unread.contains(e.getKey()) ? 0 : 1, "users", msgUser(other)));
            }
            return page(items, r);
        });
        calls.put("letter/detail", r -> {
            String me = id(me(r));
            String conversation = r.param("msg_id") != null ? r.param("msg_id") : conversation(me, required(r, "user_id_to"));
            List<Map<String, Object>> letters = new ArrayList<>();
            for (Map<String, Object> letter : table("letters")) {
                if (conversation.equals(conversation(text(letter, "user_id_from"), text(letter, "user_id_to")))
                        && (me.equals(text(letter, "user_id_from")) || me.equals(text(letter, "user_id_to")))) {
                    letters.add(letter);
                    if (me.equals(text(letter, "user_id_to"))) {
                        letter.put("is_read", 1);
                    }
                }
            }
            // page 0 is the newest letters, each page oldest first
            int end = letters.size() - r.intParam("page", 0) * PAGE_SIZE;
            if (end <= 0) {
                throw new ApiError(102, "没有更多了");
            }
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> letter : letters.subList(Math.max(0, end - PAGE_SIZE), end)) {
                page.add(letterJson(letter));
            }
            return page;
        });
        calls.put("letter/add", r -> {
            Map<String, Object> me = me(r);
            Map<String, Object> to = existing("users", "user_id", r.param("user_id_to"));
            Map<String, Object> letter = insert("letters", "id", obj("user_id_from", id(me), "user_id_to", id(to),
                    "content", required(r, "content"), "is_read", 0, "ctime", now()));
            return new Ok("发送成功", letterJson(letter));
        });
        calls.put("message/list", r -> {
            List<Map<String, Object>> mine = where("messages", "user_id", id(me(r)));
            Collections.reverse(mine);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> m : page(mine, r)) {
                Map<String, Object> from = find("users", "user_id", m.get("from_user_id"));
                if (from == null) {
                    continue;
                }
                Map<String, Object> res = resource(text(m, "resource_type"), text(m, "resource_id"));
                page.add(obj("id", m.get("id"), "user_id", m.get("from_user_id"), "type", m.get("type"),
                        "type_name", title(text(m, "resource_type"), res), "resource_type", m.get("resource_type"),
                        "resource_id", m.get("resource_id"), "username", from.get("username"), "replay_user_id", m.get("user_id"),
                        "is_read", m.get("is_read"), "ctime", m.get("ctime"), "content", m.get("content"),
                        "is_like", "like".equals(m.get("type")) ? 1 : 0, "face", url(text(from, "face"))));
            }
            return page;
        });
        calls.put("message/read", r -> {
            Map<String, Object> message = find("messages", "id", r.param("id"), "user_id", id(me(r)));
            if (message == null) {
                throw new ApiError(1, "消息不存在");
            }
            message.put("is_read", 1);
            return null;
        });
        calls.put("favorite/list", r -> {
            List<Map<String, Object>> mine = where("favorites", "user_id", id(me(r)));
            Collections.reverse(mine);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> f : page(mine, r)) {
                String type = text(f, "type");
                Map<String, Object> res = resource(type, text(f, "resource_id"));
                page.add(obj("fav_id", f.get("fav_id"), "ctime", f.get("ctime"), "user_id", f.get("user_id"),
                        "resource_id", f.get("resource_id"), "type", type, "resource_type", type, "typeName", typeName(type),
                        "title", title(type, res), "title_pic", res == null ? null : url(titlePic(res)),
                        "url", "Article".equals(type) ? url("pages/article?id=" + f.get("resource_id")) : null));
            }
            return page;
        });
        calls.put("favorite/add", r -> {
            Map<String, Object> me = me(r);
            String type = required(r, "type");
            Map<String, Object> res = resource(type, r.param("resource_id"));
            if (res == null) {
                throw new ApiError(1, "内容不存在");
            }
            if (find("favorites", "user_id", id(me), "type", type, "resource_id", r.param("resource_id")) != null) {
                throw new ApiError(1, "已经收藏了");
            }
            insert("favorites", "fav_id", obj("user_id", id(me), "type", type, "resource_id", r.param("resource_id"), "ctime", now()));
            res.put("fav_num", number(res, "fav_num") + 1);
            return new Ok("收藏成功", null);
        });
        calls.put("favorite/del", r -> {
            String me = id(me(r));
            Map<String, Object> fav = r.param("fav_id") != null ? find("favorites", "fav_id", r.param("fav_id"), "user_id", me)
                    : find("favorites", "user_id", me, "type", r.param("type"), "resource_id", r.param("resource_id"));
            if (fav == null) {
                throw new ApiError(1, "还没有收藏");
            }
            table("favorites").remove(fav);
            Map<String, Object> res = resource(text(fav, "type"), text(fav, "resource_id"));
            if (res != null) {
                res.put("fav_num", Math.max(0, number(res, "fav_num") - 1));
            }
            return new Ok("已取消收藏", null);
        });
    }

    private List<Object> followJson(StubServer.Req r, String mine, String theirs) {
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> f : page(where("follows", mine, id(me(r))), r)) {
            Map<String, Object> user = find("users", "user_id", f.get(theirs));
            page.add(obj("user_id", id(user), "username", user.get("username"), "face", url(text(user, "face")),
                    "level", text(user, "level"), "city", user.get("city")));
        }
        return page;
    }

    private boolean follows(String userId, String followId) {
        return userId != null && find("follows", "user_id", userId, "follow_id", followId) != null;
    }

    private static String conversation(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "_" + b : b + "_" + a;
    }

    private Map<String, Object> letterJson(Map<String, Object> letter) {
        return obj("msg_id", conversation(text(letter, "user_id_from"), text(letter, "user_id_to")), "content", letter.get("content"),
                "ctime", letter.get("ctime"), "user_id_to", letter.get("user_id_to"), "user_id_from", letter.get("user_id_from"),
                "users", msgUser(text(letter, "user_id_from")));
    }

    private Map<String, Object> msgUser(String userId) {
        Map<String, Object> user = find("users", "user_id", userId);
        return obj("user_id", userId, "username", user.get("username"), "face", url(text(user, "face")));
    }

    /**
     * Tells a user what someone did to their content (skipped for one's own).
     */
    private void notify(String userId, Map<String, Object> from, String kind, String type, String resourceId, String content) {
        if (userId != null && !userId.equals(id(from)) && find("users", "user_id", userId) != null) {
            insert("messages", "id", obj("user_id", userId, "from_user_id", id(from), "type", kind, "resource_type", type,
                    "resource_id", resourceId, "content", content, "is_read", 0, "ctime", now()));
        }
    }

    // ------------------------------------------------------------------ home, music, videos, audios, articles, comments, posts

    private void contentCalls() {
        calls.put("index", r -> {
            List<Object> slides = new ArrayList<>();
            for (Map<String, Object> b : table("banners")) {
                slides.add(obj("id", b.get("id"), "resource_id", b.get("resource_id"), "title", b.get("title"),
                        "img", url(text(b, "img")), "weight", b.get("weight"), "type", b.get("type"), "is_del", "0"));
            }
            List<Object> tabs = new ArrayList<>();
            for (Map<String, Object> tab : table("tabs")) {
                tabs.add(obj("tag", tab.get("tag"), "name", tab.get("name"), "url", url(text(tab, "url"))));
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : where("music", "is_hot", "1")) {
                list.add(listItem("Music", m));
            }
            for (Map<String, Object> res : where("resources", "is_hot", "1")) {
                list.add(listItem(text(res, "resource_type"), res));
            }
            return obj("slide", slides, "tabs", tabs, "list", list);
        });
        calls.put("resource/list", r -> {
            int type = r.intParam("type", 0);
            long lastId = r.intParam("last_id", 0);
            List<Object> page = new ArrayList<>();
            List<Map<String, Object>> all = where("resources", "resource_type", r.param("resource_type"));
            Collections.reverse(all);
            for (Map<String, Object> res : all) {
                if ((type == 0 || number(res, "type") == type) && (lastId == 0 || Long.parseLong(id(res)) < lastId) && page.size() < PAGE_SIZE) {
                    page.add(obj("id", id(res), "title", res.get("title"), "title_pic", url(text(res, "title_pic")),
                            "like_num", text(res, "like_num"), "click_num", text(res, "click_num"), "time", res.get("time")));
                }
            }
            return nonEmpty(page);
        });
        calls.put("music/search", r -> {
            String keyword = r.param("keyword");
            long cursor = r.intParam("cursor", 0);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> m : table("music")) {
                boolean match = (keyword == null || text(m, "title").toLowerCase().contains(keyword.toLowerCase()))
                        && Long.parseLong(id(m)) > cursor;
                for (String filter : new String[]{"dx", "jx", "style", "scene"}) {
                    match &= r.intParam(filter, 0) == 0 || r.intParam(filter, 0) == number(m, filter);
                }
                if (match && page.size() < PAGE_SIZE) {
                    Map<String, Object> item = obj("id", id(m), "title", m.get("title"), "is_hot", m.get("is_hot"),
                            "like_num", text(m, "like_num"), "fav_num", text(m, "fav_num"), "click_num", text(m, "click_num"),
                            "comment_num", String.valueOf(where("comments", "type", "Music", "resource_id", id(m)).size()));
                    item.putAll(musicTypes(m));
                    page.add(item);
                }
            }
            return nonEmpty(page);
        });
        calls.put("music/detail", r -> {
            Map<String, Object> m = existing("music", "id", r.param("id"));
            m.put("click_num", number(m, "click_num") + 1);
            String viewer = viewer(r);
            List<String> images = new ArrayList<>();
            for (Object image : (List<?>) m.get("content")) {
                images.add(url(String.valueOf(image)));
            }
            Map<String, Object> json = obj("music_id", id(m), "title", m.get("title"), "ctime", m.get("ctime"),
                    "comment_num", String.valueOf(where("comments", "type", "Music", "resource_id", id(m)).size()),
                    "is_pic", images.isEmpty() ? "0" : "1", "is_hot", m.get("is_hot"), "like_num", text(m, "like_num"),
                    "fav_num", text(m, "fav_num"), "click_num", text(m, "click_num"), "title_pic", url(text(m, "title_pic")),
                    "is_fav", favored(viewer, "Music", id(m)), "content", images, "ad", ad());
            json.putAll(musicTypes(m));
            return json;
        });
        calls.put("music/like", r -> like(me(r), "Music", r.param("id")));
        calls.put("video/detail", r -> avDetail(r, "Video", "video_id"));
        calls.put("audio/detail", r -> avDetail(r, "Audio", "audio_id"));
        calls.put("video/like", r -> like(me(r), "Video", r.param("id")));
        calls.put("audio/like", r -> like(me(r), "Audio", r.param("id")));
        calls.put("comment/list", r -> {
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> c : page(newest(where("comments", "type", r.param("type"), "resource_id", r.param("resource_id"))), r)) {
                page.add(commentJson(c, viewer(r)));
            }
            return page;
        });
        calls.put("comment/add", r -> addComment(me(r), required(r, "type"), r.param("resource_id"), r));
        calls.put("activity/list", r -> {
            int type = r.intParam("type", 0);
            long lastId = r.intParam("last_id", 0);
            boolean loadMore = "true".equals(r.param("load_more"));
            String viewer = viewer(r);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> a : newest(table("activities"))) {
                if ((type == 0 || number(a, "type") == type) && (!loadMore || lastId == 0 || Long.parseLong(text(a, "activity_id")) < lastId)
                        && page.size() < PAGE_SIZE) {
                    page.add(activityItem(a, viewer));
                }
            }
            return nonEmpty(page);
        });
        calls.put("activity/detail", r -> {
            Map<String, Object> a = existing("activities", "activity_id", r.param("id"));
            Map<String, Object> user = find("users", "user_id", a.get("user_id"));
            String viewer = viewer(r);
            List<String> likers = new ArrayList<>();
            for (Map<String, Object> like : where("likes", "type", "Activity", "resource_id", text(a, "activity_id"))) {
                likers.add(text(find("users", "user_id", like.get("user_id")), "username"));
            }
            List<Map<String, Object>> all = newest(where("comments", "type", "Activity", "resource_id", text(a, "activity_id")));
            List<Object> comments = new ArrayList<>();
            int from = r.intParam("page", 0) * PAGE_SIZE;
            for (Map<String, Object> c : all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()))) {
                Map<String, Object> json = commentJson(c, viewer);
                json.put("activity_id", a.get("activity_id"));
                comments.add(json);
            }
            return obj("activity_id", a.get("activity_id"), "user_id", a.get("user_id"), "user_name", user.get("username"),
                    "face", url(text(user, "face")), "level", text(user, "level"), "type", a.get("type"), "content", a.get("content"),
                    "ctime", a.get("ctime"), "attachment", attachments(a), "is_pic", attachments(a).isEmpty() ? "0" : "1",
                    "title_pic", url(titlePic(a)), "video", url(text(a, "video")), "media", url(text(a, "media")),
                    "like_num", String.valueOf(likers.size()), "like_users", String.join(",", likers),
                    "comment_num", String.valueOf(all.size()), "comment", comments,
                    "is_like", liked(viewer, "Activity", text(a, "activity_id")), "is_fav", favored(viewer, "Activity", text(a, "activity_id")),
                    "ad", ad());
        });
        calls.put("activity/like", r -> like(me(r), "Activity", r.param("id")));
        calls.put("activity/comment", r -> addComment(me(r), "Activity", r.param("id"), r));
        calls.put("activity/publish", r -> {
            Map<String, Object> me = me(r);
            int type = r.intParam("type", 0);
            if (type < 1 || type > 5) {
                throw new ApiError(1, "未知的动态类型");
            }
            List<String> pictures = new ArrayList<>();
            for (String key : r.all("pics")) {
                pictures.add(uploaded("active", key));
            }
            String video = r.param("video") == null ? null : uploaded("ugc-video", r.param("video"));
            String media = r.param("audio") == null ? null : uploaded("ugc-video", r.param("audio"));
            if ((type == 4 && video == null) || (type == 5 && media == null)) {
                throw new ApiError(1, "请先上传文件");
            }
            insert("activities", "activity_id", obj("user_id", id(me), "type", type, "content", required(r, "content"),
                    "attachment", pictures, "video", video, "media", media, "ctime", now()));
            return new Ok("发布成功", null);
        });
        calls.put("consultation/add", r -> {
            Map<String, Object> me = me(r);
            Map<String, Object> show = obj("user_id", id(me), "image", r.param("image") == null ? null : uploaded("images", r.param("image")),
                    "ctime", now());
            for (String key : new String[]{"title", "time", "city", "address", "description"}) {
                show.put(key, required(r, key));
            }
            insert("consultations", "id", show);
            return new Ok("添加成功", null);
        });
    }

    private Map<String, Object> listItem(String type, Map<String, Object> res) {
        return obj("id", id(res), "type", type, "resource_type", type, "title", res.get("title"), "is_hot", res.get("is_hot"),
                "content", brief(res), "auther", res.get("auther"), "fav_num", text(res, "fav_num"), "like_num", text(res, "like_num"),
                "comment_num", String.valueOf(where("comments", "type", type, "resource_id", id(res)).size()),
                "click_num", text(res, "click_num"), "ctime", res.get("ctime"), "is_pic", res.get("title_pic") == null ? "0" : "1",
                "title_pic", url(text(res, "title_pic")), "is_del", "0");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> musicTypes(Map<String, Object> m) {
        Map<String, Object> json = new LinkedHashMap<>();
        Map<String, List<String>> names = (Map<String, List<String>>) seed.get("music_types");
        String[][] keys = {{"dx", "type_dx"}, {"jx", "type_jx"}, {"style", "type_style"}, {"scene", "type_scene"}};
        for (String[] key : keys) {
            int index = number(m, key[0]);
            if (index > 0) {
                json.put(key[1], obj(key[1], String.valueOf(index), "type_name", names.get(key[0]).get(index - 1)));
            }
        }
        return json;
    }

    private Object avDetail(StubServer.Req r, String type, String idKey) {
        Map<String, Object> res = resource(type, r.param("id"));
        if (res == null) {
            throw new ApiError(1, "内容不存在");
        }
        res.put("click_num", number(res, "click_num") + 1);
        String viewer = viewer(r);
        return obj(idKey, id(res), "title", res.get("title"), "content", url(text(res, "content")), "auther", res.get("auther"),
                "ctime", res.get("ctime"), "like_num", text(res, "like_num"), "click_num", text(res, "click_num"),
                "fav_num", text(res, "fav_num"), "title_pic", url(text(res, "title_pic")),
                "is_like", liked(viewer, type, id(res)), "is_fav", favored(viewer, type, id(res)), "ad", ad());
    }

    private Object like(Map<String, Object> me, String type, String resourceId) {
        Map<String, Object> res = resource(type, resourceId);
        if (res == null) {
            throw new ApiError(1, "内容不存在");
        }
        if (liked(id(me), type, resourceId) == 1) {
            throw new ApiError(1, "已经赞过了");
        }
        insert("likes", "id", obj("user_id", id(me), "type", type, "resource_id", resourceId));
        res.put("like_num", number(res, "like_num") + 1);
        if ("Activity".equals(type)) {
            notify(text(res, "user_id"), me, "like", type, resourceId, "赞了你的动态");
        }
        return new Ok("点赞成功", null);
    }

    private Object addComment(Map<String, Object> me, String type, String resourceId, StubServer.Req r) {
        Map<String, Object> res = resource(type, resourceId);
        if (res == null) {
            throw new ApiError(1, "内容不存在");
        }
        String content = required(r, "content");
        Map<String, Object> comment = insert("comments", "comment_id", obj("type", type, "resource_id", resourceId,
                "user_id", id(me), "content", content, "reply_user_id", r.param("reply_user_id"),
                "reply_comment_id", r.param("reply_comment_id"), "ctime", now()));
        if ("Activity".equals(type)) {
            notify(text(res, "user_id"), me, "comment", type, resourceId, content);
        }
        if (r.param("reply_user_id") != null && !r.param("reply_user_id").equals(text(res, "user_id"))) {
            notify(r.param("reply_user_id"), me, "reply", type, resourceId, content);
        }
        return new Ok("评论成功", obj("comment_id", comment.get("comment_id")));
    }

    private Map<String, Object> commentJson(Map<String, Object> c, String viewer) {
        Map<String, Object> user = find("users", "user_id", c.get("user_id"));
        Map<String, Object> reply = c.get("reply_comment_id") == null ? null : find("comments", "comment_id", c.get("reply_comment_id"));
        Map<String, Object> replied = c.get("reply_user_id") == null ? null : find("users", "user_id", c.get("reply_user_id"));
        return obj("comment_id", c.get("comment_id"), "type", c.get("type"), "resource_id", c.get("resource_id"),
                "user_id", c.get("user_id"), "user_name", user.get("username"), "face", url(text(user, "face")),
                "level", text(user, "level"), "content", c.get("content"), "ctime", c.get("ctime"),
                "reply_comment_id", c.get("reply_comment_id"), "reply_user_id", c.get("reply_user_id"),
                "reply_user_id_name", replied == null ? null : replied.get("username"),
                "reply_content", reply == null ? null : reply.get("content"),
                "is_self", text(c, "user_id").equals(viewer) ? 1 : 0);
    }

    private Map<String, Object> activityItem(Map<String, Object> a, String viewer) {
        Map<String, Object> user = find("users", "user_id", a.get("user_id"));
        String id = text(a, "activity_id");
        List<String> likers = new ArrayList<>();
        for (Map<String, Object> like : where("likes", "type", "Activity", "resource_id", id)) {
            likers.add(text(find("users", "user_id", like.get("user_id")), "username"));
        }
        List<Map<String, Object>> comments = newest(where("comments", "type", "Activity", "resource_id", id));
        List<Object> latest = new ArrayList<>();
        for (Map<String, Object> c : comments.subList(0, Math.min(3, comments.size()))) {
            Map<String, Object> author = find("users", "user_id", c.get("user_id"));
            latest.add(obj("face", url(text(author, "face")), "username", author.get("username"), "content", c.get("content"),
                    "ctime", c.get("ctime")));
        }
        return obj("activity_id", id, "user_id", a.get("user_id"), "username", user.get("username"), "face", url(text(user, "face")),
                "level", text(user, "level"), "like_num", String.valueOf(likers.size()), "comment_num", comments.size(),
                "is_pic", attachments(a).isEmpty() ? "0" : "1", "is_like", liked(viewer, "Activity", id), "type", a.get("type"),
                "title_pic", url(titlePic(a)), "content", a.get("content"), "ctime", a.get("ctime"),
                "attachment", attachments(a), "like_users", likers, "comment", latest);
    }

    private List<String> attachments(Map<String, Object> a) {
        List<String> urls = new ArrayList<>();
        if (a.get("attachment") instanceof List) {
            for (Object path : (List<?>) a.get("attachment")) {
                urls.add(url(String.valueOf(path)));
            }
        }
        return urls;
    }

    private static String titlePic(Map<String, Object> res) {
        if (res.get("title_pic") != null) {
            return text(res, "title_pic");
        }
        List<?> pictures = res.get("attachment") instanceof List ? (List<?>) res.get("attachment") : null;
        return pictures != null && !pictures.isEmpty() ? String.valueOf(pictures.get(0)) : "images/activity.png";
    }

    private String uploaded(String bucket, String key) {
        if (!files.containsKey(bucket + "/" + key)) {
            throw new ApiError(1, "文件未上传: " + key);
        }
        return "files/" + bucket + "/" + key;
    }

    private Map<String, Object> ad() {
        @SuppressWarnings("unchecked")
        Map<String, Object> ad = new LinkedHashMap<>((Map<String, Object>) seed.get("ad"));
        ad.put("ad_img_url", url(text(ad, "ad_img_url")));
        ad.put("link_url", url(text(ad, "link_url")));
        return ad;
    }

    /**
     * A resource by type: "Music", "Video", "Audio", "Article" or "Activity" (null when absent).
     */
    private Map<String, Object> resource(String type, String id) {
        if ("Music".equals(type)) {
            return find("music", "id", id);
        }
        if ("Activity".equals(type)) {
            return find("activities", "activity_id", id);
        }
        return find("resources", "resource_type", type, "id", id);
    }

    private static String title(String type, Map<String, Object> res) {
        return res == null ? null : "Activity".equals(type) ? brief(res) : text(res, "title");
    }

    private static String brief(Map<String, Object> res) {
        String text = text(res, "content");
        return text == null || text.startsWith("files/") ? text(res, "title") : text.length() > 30 ? text.substring(0, 30) + "…" : text;
    }

    private static String typeName(String type) {
        switch (type) {
            case "Music":
                return "乐谱";
            case "Video":
                return "视频";
            case "Audio":
                return "音频";
            case "Article":
                return "文章";
            default:
                return "动态";
        }
    }

    private int liked(String userId, String type, String resourceId) {
        return userId != null && find("likes", "user_id", userId, "type", type, "resource_id", resourceId) != null ? 1 : 0;
    }

    private int favored(String userId, String type, String resourceId) {
        return userId != null && find("favorites", "user_id", userId, "type", type, "resource_id", resourceId) != null ? 1 : 0;
    }

    /**
     * The caller's id when the request carries a valid JWT, else null (pages anyone may see).
     */
    private String viewer(StubServer.Req r) {
        try {
            return r.token == null ? null : id(me(r));
        } catch (ApiError e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ web pages

    @SuppressWarnings("unchecked")
    String webPage(String name, StubServer.Req r) {
        StringBuilder body = new StringBuilder();
        String title;
        if (name.equals("shows")) {
            title = "演出动态";
            for (Map<String, Object> show : newest(table("consultations"))) {
                body.append("<h3>").append(html(text(show, "title"))).append("</h3><p>").append(html(text(show, "time"))).append(" ")
                        .append(html(text(show, "city"))).append(" ").append(html(text(show, "address"))).append("</p><p>")
                        .append(html(text(show, "description"))).append("</p>");
                if (show.get("image") != null) {
                    body.append("<img src=\"").append(url(text(show, "image"))).append("\">");
                }
            }
        } else if (name.equals("article")) {
            Map<String, Object> article = resource("Article", r.param("id"));
            if (article == null) {
                return null;
            }
            title = text(article, "title");
            body.append("<p>").append(html(text(article, "auther"))).append(" ").append(html(text(article, "ctime"))).append("</p><p>")
                    .append(html(text(article, "content"))).append("</p>");
        } else {
            Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) seed.get("pages")).get(name);
            if (page == null) {
                return null;
            }
            title = text(page, "title");
            body.append("<p>").append(html(text(page, "body"))).append("</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + SHARE_BUTTON + "</body></html>";
    }

    /**
     * The in-app browser's JavaScript bridge ("App", com.cyvatro.web.WebAppInterface) shares the page.
     */
    private static final String SHARE_BUTTON = "<p><button onclick=\"window.App &amp;&amp; App.share(document.title, '', "
            + "location.href, '')\">分享</button></p>";

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ app update

    /**
     * The newest release of the app (seed "release") and its package, made here and served as a
     * stored file.
     */
    @SuppressWarnings("unchecked")
    private void updateCalls() {
        Map<String, Object> release = (Map<String, Object>) seed.get("release");
        String path = "app/app-" + release.get("version_name") + ".apk";
        files.put(path, apk(release));
        calls.put("app/version", r -> obj("version_code", release.get("version_code"), "version_name", release.get("version_name"),
                "content", release.get("content"), "forced", release.get("forced"), "download_url", url("files/" + path),
                "apk_size", files.get(path).length / (1024.0 * 1024.0)));
    }

    /**
     * A zip with the release's manifest and a payload of its apk_kb size.
     */
    private byte[] apk(Map<String, Object> release) {
        // Unlike a real APK, the manifest is plain-text XML, classes.dex is random bytes and
        // nothing is signed, so Android's installer refuses it. The payload only sets the size:
        // apk_kb 2048 gives 2 MiB of random bytes that barely compress, so app/version reports
        // apk_size of about 2.0.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.cyvatro\" android:versionCode=\"" + release.get("version_code")
                    + "\" android:versionName=\"" + release.get("version_name") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            byte[] payload = new byte[number(release, "apk_kb") * 1024];
            random.nextBytes(payload);
            zip.write(payload);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Each stored file that the seed names (files/ugc-video/...) is a short tone: the seed's videos and
     * audios play, as Android's player reads a WAV whatever its name says.
     */
    private void seedMedia(Object value) {
        if (value instanceof Map) {
            for (Object v : ((Map<?, ?>) value).values()) {
                seedMedia(v);
            }
        } else if (value instanceof List) {
            for (Object v : (List<?>) value) {
                seedMedia(v);
            }
        } else if (value instanceof String && ((String) value).startsWith("files/ugc-video/")) {
            files.put(((String) value).substring("files/".length()), TONE);
        }
    }

    /** The seed's media, shared by all its files (none of them is changed in place). */
    private static final byte[] TONE = tone();

    /**
     * One second of 440 Hz, 8 kHz 16-bit mono WAV.
     */
    private static byte[] tone() {
        int rate = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    // ------------------------------------------------------------------ tables

    private List<Map<String, Object>> table(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            tables.put(table, rows = new ArrayList<>());
        }
        return rows;
    }

    /**
     * The rows whose columns equal the given values (pairs of column and value; compared as text).
     */
    private List<Map<String, Object>> where(String table, Object... columnsAndValues) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                match &= String.valueOf(columnsAndValues[i + 1]).equals(text(row, (String) columnsAndValues[i]));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Map<String, Object> find(String table, Object... columnsAndValues) {
        List<Map<String, Object>> rows = where(table, columnsAndValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Map<String, Object> existing(String table, String column, String value) {
        Map<String, Object> row = value == null ? null : find(table, column, value);
        if (row == null) {
            throw new ApiError(1, "内容不存在");
        }
        return row;
    }

    private int count(String table, Object... columnsAndValues) {
        return where(table, columnsAndValues).size();
    }

    /**
     * Adds a row under the next number of its id column.
     */
    private Map<String, Object> insert(String table, String idColumn, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> existing : table(table)) {
            max = Math.max(max, Long.parseLong(text(existing, idColumn)));
        }
        row.put(idColumn, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        return sorted;
    }

    /**
     * The request's page of rows (page from 0); errno 102 past the end.
     */
    private static <T> List<T> page(List<T> rows, StubServer.Req r) {
        int from = r.intParam("page", 0) * PAGE_SIZE;
        if (from < 0 || from >= rows.size()) {
            throw new ApiError(102, "没有更多了");
        }
        return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
    }

    private static <T> List<T> nonEmpty(List<T> rows) {
        if (rows.isEmpty()) {
            throw new ApiError(102, "没有更多了");
        }
        return rows;
    }

    private static String required(StubServer.Req r, String name) {
        String value = r.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(1, "缺少参数 " + name);
        }
        return value;
    }

    private static String id(Map<String, Object> user) {
        return text(user, "user_id") != null ? text(user, "user_id") : text(user, "id");
    }

    /**
     * A column as text; whole numbers without ".0".
     */
    static String text(Map<String, Object> row, String column) {
        Object value = row.get(column);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    private static int number(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(String.valueOf(value));
    }

    private String url(String path) {
        return path == null || path.startsWith("http") ? path : server.baseUrl + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String day(Map<String, Object> row) {
        String ctime = text(row, "ctime");
        return ctime == null ? null : ctime.substring(0, Math.min(10, ctime.length()));
    }

    private static double distance(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(((Number) a.get("lat")).doubleValue());
        double lat2 = Math.toRadians(((Number) b.get("lat")).doubleValue());
        double dLng = Math.toRadians(((Number) b.get("lng")).doubleValue() - ((Number) a.get("lng")).doubleValue());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
