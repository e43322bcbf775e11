/*
 * Holds one row of a message list parsed by Gson, carrying the last content, both user ids and the
 * recipient's read value as an int.
 */
package com.cyvatro.response.model;

import com.google.gson.annotations.SerializedName;

public class MsgListItem extends BaseNetModel {
    @SerializedName("msg_id")
    public String msgId;
    @SerializedName("last_content")
    public String lastContent;
    @SerializedName("ctime")
    public String ctime;
    @SerializedName("user_id_to")
    public String userIdTo;
    @SerializedName("user_id_to_read")
    public int userIdToRead;
    @SerializedName("user_id_from")
    public String userIdFrom;
    @SerializedName("users")
    public MsgUser users;


    /**
     * Equality and the hash both use msgId alone, so two rows with the same msgId match in lists,
     * sets and maps even when their content or read value differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MsgListItem that = (MsgListItem) o;

        return msgId.equals(that.msgId);

    }

    @Override
    public int hashCode() {
        return msgId.hashCode();
    }
}
