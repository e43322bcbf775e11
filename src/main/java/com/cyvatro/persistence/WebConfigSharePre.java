/*
 * Stores server-sent configuration values in the private "web_config" SharedPreferences and reads
 * them back as ints. saveConfig walks the fields of the nested UpgradeConfig class by reflection
 * and writes each annotated value as a string under its @SerializedName key. The getters read
 * those strings through getIntPref and fall back to a per-key default. The annotation values and
 * the literal keys in the getters must match, or reads fall back to their defaults.
 */
package com.cyvatro.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.app.App;
import com.cyvatro.log.Logger;
import com.cyvatro.proguard.IKeepClass;
import com.cyvatro.response.ConfigResponse;

import java.lang.reflect.Field;

public class WebConfigSharePre {

    /**
     * Preference file name; every read and write in this class goes through getPrefs, so all of
     * them share this file.
     */
    public static final String prefsName = "web_config";
    private static final String logTag = "WebConfigSharePre";

    public static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * 把配置中带 @SerializedName 的字段按其 key 以字符串形式写入 SharedPreferences。
     */
    public static void saveConfig(ConfigResponse resp) {
        // resp and resp.data must be non-null; reading an instance field from a null object throws
        // NullPointerException, which only IllegalAccessException handling below would not catch.
        UpgradeConfig config = resp.data;
        // Only fields declared on UpgradeConfig itself are visited; fields without @SerializedName
        // are skipped below.
        Field[] fields = UpgradeConfig.class.getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                if (!field.isAccessible())
                    field.setAccessible(true);
                SerializedName anno = field.getAnnotation(SerializedName.class);
                if (anno != null) {
                    try {
                        Logger.e(logTag, "key=" + anno.value() + ", type=" + field.getType() + " ,value=" + field.get(config));
                        // Each key gets its own editor and a synchronous commit, and the value is
                        // stored through toString, so an int 60 is saved as "60"; this is why the
                        // getters parse strings.
                        getEditor().putString(anno.value(), (field.get(config)).toString()).commit();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A stored "0", a missing key or an unparseable value yields 0 and so reports disabled; any
     * other integer, for example "1", returns false.
     */
    public static boolean isResourceAuthDisabled() {
        return getIntPref("resource_auth", 0) == 0;
    }

    public static int getLocalUploadAudio() {
        return getIntPref("local_upload_audio", 20);
    }

    public static int getLocalUploadVideo() {
        return getIntPref("local_upload_video", 60);
    }

    /**
     * The default is used twice: as the string returned for a missing key, and as the fallback
     * when parsing fails. For example, a stored "abc" throws NumberFormatException, which is
     * caught, so def is returned. A non-string value stored under the key throws
     * ClassCastException, which is also caught.
     */
    private static int getIntPref(String key, int def) {
        try {
            return Integer.parseInt(getPrefs().getString(key, "" + def));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static class UpgradeConfig implements IKeepClass {
        @SerializedName("resource_auth")
        public int resourceAuth;

        @SerializedName("local_upload_video")
        public int localUploadVideo;

        @SerializedName("local_upload_audio")
        public int localUploadAudio;
    }
}
