/*
 * Holds one followed user parsed from JSON by Gson; level is kept as a string in this model.
 */
package com.cyvatro.response.model;

import com.google.gson.annotations.SerializedName;

public class MyFollowModel extends BaseNetModel{
    @SerializedName("face")
    public String face;
    @SerializedName("level")
    public String level;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("username")
    public String username;
    @SerializedName("city")
    public String city;
}
