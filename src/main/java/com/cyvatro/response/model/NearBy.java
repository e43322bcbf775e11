/*
 * Holds one nearby user parsed from JSON by Gson under the SerializedName keys.
 */
package com.cyvatro.response.model;

import com.google.gson.annotations.SerializedName;

public class NearBy extends BaseNetModel {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("username")
    public String username;
    @SerializedName("face")
    public String face;
    @SerializedName("city")
    public String city;
    @SerializedName("level")
    public int level;
    @SerializedName("sex")
    public String sex;
    /**
     * lng, lat and distance stay strings, so any arithmetic needs parsing first; level and follow
     * are parsed as ints.
     */
    @SerializedName("lng")
    public String lng;
    @SerializedName("lat")
    public String lat;
    @SerializedName("distance")
    public String distance;
    @SerializedName("follow")
    public int follow;

}
