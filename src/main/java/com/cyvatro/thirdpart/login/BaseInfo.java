/*
 * Carries the eleven string fields of a third-party sign-in through an Intent by writing them to a
 * Parcel and reading them back. Login code fills the public fields after the no-arg constructor,
 * and CREATOR rebuilds the object on the receiving screen.
 */
package com.cyvatro.thirdpart.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A third-party sign-in's identity, handed from login to the bind-phone screen.
 */
public class BaseInfo implements Parcelable {
    public String uid;
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String expiration;
    public String gender;
    public String iconUrl;
    public String city;
    public String province;
    public String name;
    public String platform;

    public BaseInfo() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two shifts every later value into the wrong field.
     */
    protected BaseInfo(Parcel in) {
        uid = in.readString();
        openId = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        expiration = in.readString();
        gender = in.readString();
        iconUrl = in.readString();
        city = in.readString();
        province = in.readString();
        name = in.readString();
        platform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(openId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeString(expiration);
        dest.writeString(gender);
        dest.writeString(iconUrl);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(name);
        dest.writeString(platform);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel source) {
            return new BaseInfo(source);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only identifying fields go into the text; the tokens, expiration and profile fields are
        // left out of it.
        return "BaseInfo{uid='" + uid + "', openId='" + openId + "', name='" + name + "', platform='" + platform + "'}";
    }
}
