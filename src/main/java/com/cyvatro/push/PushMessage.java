/*
 * Models a push notification payload: an id, a display part (Msg) and a navigation target (Ext),
 * built from a JSON string with org.json. parseJson needs "id", "msg" and "ext". A missing
 * required key or malformed text is caught and yields null, so callers must check for null.
 * Identity is the id alone: equals and hashCode ignore msg and ext, so two messages with the same
 * id count as one in sets and maps. validJumpType turns ext.type into a TargetType by a
 * case-insensitive name match.
 */
package com.cyvatro.push;

import com.cyvatro.proguard.IKeepClass;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements IKeepClass, Serializable {

    private static final long serialVersionUID = 0L;

    public String id;
    public Msg msg;
    public Ext ext;

    /**
     * Any JSONException thrown by the nested Msg.parse or Ext.parse also ends here, so one bad
     * sub-field makes the whole message null.
     */
    public static PushMessage parseJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            PushMessage msg = new PushMessage();
            // Uses get().toString() instead of getString, so both a numeric id such as 42 and a
            // string id "42" end up as "42".
            msg.id = json.get("id").toString();
            msg.msg = Msg.parse(json.getJSONObject("msg"));
            msg.ext = Ext.parse(json.getJSONObject("ext"));
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Data{" +
                "id='" + id + '\'' +
                ", msg=" + msg +
                ", ext=" + ext +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushMessage data = (PushMessage) o;

        // Only id is compared, which keeps equals consistent with hashCode below.
        if (!id.equals(data.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * 有效的跳转类型
     */
    public TargetType validJumpType() {
        // Returns null both when ext is absent and when its type matches no constant.
        if (ext == null)
            return null;
        else
            return TargetType.of(ext.type);
    }

    /**
     * 跳转目的
     */
    public enum TargetType implements IKeepClass {
        My,
        Activity,
        Article, //新闻
        Video, //视频
        Audio, //音频
        Music, //音乐
        ;

        /**
         * Linear scan with equalsIgnoreCase: "video" and "VIDEO" both give Video, and a null or
         * unknown name gives null.
         */
        public static TargetType of(String name) {
            for (TargetType one : TargetType.values()) {
                if (one.name().equalsIgnoreCase(name)) {
                    return one;
                }
            }
            return null;
        }
    }

    public static class Msg implements IKeepClass, Serializable {
        private static final long serialVersionUID = 0L;

        public String icon;
        public String title;
        public String text;
        public String time;

        /**
         * icon, title and text are required; getString throws JSONException when any of them is
         * missing.
         */
        public static Msg parse(JSONObject json) throws JSONException {
            Msg ret = new Msg();
            ret.icon = json.getString("icon");
            ret.title = json.getString("title");
            ret.text = json.getString("text");
            // time is optional; optString returns an empty string, not null, when the key is
            // missing.
            ret.time = json.optString("time");
            return ret;
        }

        @Override
        public String toString() {
            return "Msg{" +
                    "icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", text='" + text + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

    public static class Ext implements IKeepClass, Serializable {
        private static final long serialVersionUID = 0L;

        public String type; //目的类型
        public String uid;  //目的id
        public String args; //参数（可能为空）

        /**
         * type and uid are required; a missing args becomes an empty string through optString.
         */
        public static Ext parse(JSONObject json) throws JSONException {
            Ext ret = new Ext();
            ret.type = json.getString("type");
            ret.uid = json.getString("uid");
            ret.args = json.optString("args");
            return ret;
        }

        /**
         * args is null only if it is set directly, since parse stores "" for a missing key. An
         * empty or non-JSON string fails in the JSONObject constructor and falls through to return
         * null; '{"page":2}' yields an object.
         */
        public JSONObject getArgsJsonObject() {
            if (args == null)
                return null;
            else
                try {
                    return new JSONObject(args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        public String toString() {
            return "Ext{" +
                    "type=" + type +
                    ", uid='" + uid + '\'' +
                    ", args=" + args +
                    '}';
        }
    }
}
