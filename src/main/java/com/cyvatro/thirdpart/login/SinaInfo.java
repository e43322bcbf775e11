/*
 * Login details with openId, access token and refresh token added to the base fields, passed
 * through a Parcel.
 */
package com.cyvatro.thirdpart.login;

import android.os.Parcel;

public class SinaInfo extends BaseInfo {

    public String accessToken;

    public String refreshToken;

    public String openId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The parcel order is openId, accessToken, refreshToken, which differs from the field
        // declaration order; the Parcel constructor must read in this same order.
        dest.writeString(this.openId);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
    }

    public SinaInfo() {
    }

    /**
     * Base fields are read first through super, matching writeToParcel; a mismatch would shift
     * every later string into the wrong field.
     */
    protected SinaInfo(Parcel in) {
        super(in);
        this.openId = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
    }

    public static final Creator<SinaInfo> CREATOR = new Creator<SinaInfo>() {
        @Override
        public SinaInfo createFromParcel(Parcel source) {
            return new SinaInfo(source);
        }

        @Override
        public SinaInfo[] newArray(int size) {
            return new SinaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
