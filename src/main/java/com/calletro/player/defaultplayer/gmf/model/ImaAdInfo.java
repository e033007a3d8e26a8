package com.calletro.player.defaultplayer.gmf.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IMA ad to play before the content: its ad unit (ad tag URL). Travels as an intent extra.
 */
public class ImaAdInfo implements Parcelable {

    private final String mUnitId;

    public ImaAdInfo(String unitId) {
        mUnitId = unitId;
    }

    protected ImaAdInfo(Parcel in) {
        mUnitId = in.readString();
    }

    public String getUnitId() {
        return mUnitId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUnitId);
    }

    public static final Creator<ImaAdInfo> CREATOR = new Creator<ImaAdInfo>() {
        @Override
        public ImaAdInfo createFromParcel(Parcel in) {
            return new ImaAdInfo(in);
        }

        @Override
        public ImaAdInfo[] newArray(int size) {
            return new ImaAdInfo[size];
        }
    };
}
