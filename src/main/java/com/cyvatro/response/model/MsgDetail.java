/*
 * Holds one message parsed from JSON by Gson under the SerializedName keys, with sender and
 * recipient as string ids and user data nested in users.
 */
package com.cyvatro.response.model;

import com.google.gson.annotations.SerializedName;

public class MsgDetail extends BaseNetModel {

    @SerializedName("msg_id")
    public String msgId;

    @SerializedName("content")
    public String content;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("user_id_to")
    public String userIdTo;

    @SerializedName("user_id_from")
    public String userIdFrom;

    @SerializedName("users")
    public MsgUser users;

}
