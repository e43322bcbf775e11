/*
 * Login details with an openId added to the base fields, passed through a Parcel. writeToParcel
 * writes the base fields first, then openId.
 */
package com.cyvatro.thirdpart.login;

import android.os.Parcel;
import android.os.Parcelable;

public class QQInfo extends BaseInfo {

    public String openId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.openId);
    }

    public QQInfo() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote: base fields through super, then openId;
     * changing one side alone misreads every later value.
     */
    protected QQInfo(Parcel in) {
        super(in);
        this.openId = in.readString();
    }

    public static final Parcelable.Creator<QQInfo> CREATOR = new Parcelable.Creator<QQInfo>() {
        @Override
        public QQInfo createFromParcel(Parcel source) {
            return new QQInfo(source);
        }

        @Override
        public QQInfo[] newArray(int size) {
            return new QQInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
