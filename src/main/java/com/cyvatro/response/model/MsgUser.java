/*
 * Holds a user's face, id and name as nested in message responses, filled by Gson.
 */
package com.cyvatro.response.model;

import com.google.gson.annotations.SerializedName;

public class MsgUser extends BaseNetModel {
    @SerializedName("face")
    public String face;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("username")
    public String username;

}
