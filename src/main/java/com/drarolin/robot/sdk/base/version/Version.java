package com.drarolin.robot.sdk.base.version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The version of one side of a connection, as the client and the service exchange it.
 */
public class Version implements Parcelable {

    private String mChannel;
    private String mName;
    private int mCode;
    /**
     * The lowest code of the other side that this side works with.
     */
    private int mMin;

    /**
     * @param channel the release channel, e.g. "STABLE"
     * @param name    the version name, e.g. "0.5.10"
     * @param code    the version code, e.g. 500010
     * @param min     the lowest code of the other side that this side works with
     */
    public Version(String channel, String name, int code, int min) {
        mChannel = channel;
        mName = name;
        mCode = code;
        mMin = min;
    }

    /**
     * The read order must match writeToParcel: channel, name, code, min.
     */
    protected Version(Parcel in) {
        mChannel = in.readString();
        mName = in.readString();
        mCode = in.readInt();
        mMin = in.readInt();
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    /**
     * Check that this side and the other side work together: both are on the same channel, and
     * each code is at least the other's min.
     *
     * @param name  what is checked, named in the message
     * @param other the version of the other side
     * @throws VersionMismatchException when they do not work together
     */
    public void check(String name, Version other) {
        if (!mChannel.equals(other.mChannel) || other.mCode < mMin || mCode < other.mMin) {
            throw new VersionMismatchException(name + ": " + this + " does not work with " + other);
        }
    }

    @Override
    public String toString() {
        return mChannel + " " + mName + " (code " + mCode + ", min " + mMin + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannel);
        dest.writeString(mName);
        dest.writeInt(mCode);
        dest.writeInt(mMin);
    }
}
