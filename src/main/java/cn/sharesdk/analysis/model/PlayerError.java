/*
 * Holds one media playback failure report and turns it into a JSON object for upload. The
 * constructor copies the caller's media and error fields and reads the session id from
 * PreferencesHelper once, so the report carries the session that was current when the error object
 * was built, not when it is serialized.
 */
package cn.sharesdk.analysis.model;

import android.content.Context;

import cn.sharesdk.analysis.util.Ln;
import cn.sharesdk.analysis.util.PreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerError {
    private String session_id;

    private final String media_id;
    private final String media_type;
    /**The URL of the media that failed to play*/
    private final String url;
    private final String player_type;
    private final String err_code;
    private final String err_extra;
    private final String err_msg;

    private PreferencesHelper dbHelper;

    public PlayerError(Context context,
                       String media_id,
                       String media_type,
                       String url,
                       String player_type,
                       String err_code,
                       String err_extra,
                       String err_msg){
        this.media_id = media_id;
        this.media_type = media_type;
        this.url = url;
        this.player_type = player_type;
        this.err_code = err_code;
        this.err_extra = err_extra;
        this.err_msg = err_msg;

        dbHelper = PreferencesHelper.getInstance(context);
        // The session id is captured here only, and later session changes do not update this
        // report.
        session_id = dbHelper.getSessionID();

    }

    /**
     * Builds a new JSONObject on each call with up to eight keys; org.json drops a key whose value
     * is null, so null fields are left out instead of being sent as null.
     */
    public JSONObject eventToJOSNObj() {

        JSONObject json = new JSONObject();

        try {
            json.put("session_id", session_id);
            json.put("media_id", media_id);
            json.put("media_type", media_type);
            json.put("url", url);
            json.put("player_type", player_type);

            json.put("err_code", err_code);
            json.put("err_extra", err_extra);
            json.put("err_msg", err_msg);

        } catch (JSONException e) {
            // A JSONException is only logged, and the object filled so far is still returned, so
            // callers can get a JSON object with fewer keys.
            Ln.e("ShareSDK Statistics", "json error in PostObjEvent getEventJOSNobj");
            e.printStackTrace();
        }

        return json;

    }



}
