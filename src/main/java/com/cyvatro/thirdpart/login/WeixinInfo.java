/*
 * Login details with openId and unionId added to the base fields, passed through a Parcel.
 */
package com.cyvatro.thirdpart.login;

import android.os.Parcel;
import android.os.Parcelable;

public class WeixinInfo extends BaseInfo {

    public String openId;
    public String unionId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, openId before unionId; the Parcel constructor reads them
        // in that order, so both sides must change together.
        dest.writeString(this.openId);
        dest.writeString(this.unionId);
    }

    public WeixinInfo() {
    }

    protected WeixinInfo(Parcel in) {
        super(in);
        this.openId = in.readString();
        this.unionId = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, and newArray gives typed arrays
     * of the requested size.
     */
    public static final Parcelable.Creator<WeixinInfo> CREATOR = new Parcelable.Creator<WeixinInfo>() {
        @Override
        public WeixinInfo createFromParcel(Parcel source) {
            return new WeixinInfo(source);
        }

        @Override
        public WeixinInfo[] newArray(int size) {
            return new WeixinInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
