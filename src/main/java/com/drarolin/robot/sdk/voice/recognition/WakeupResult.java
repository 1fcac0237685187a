package com.drarolin.robot.sdk.voice.recognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The wake up word and angle.
 */

public class WakeupResult implements Parcelable {
    /**
     * The parcel layout is the wake-up word string followed by the angle int. Both readers and
     * writeToParcel use this order.
     */
    private String mResult;
    /**
     * The angle is stored exactly as passed in, with no range check here.
     */
    private int mAngle;

    /**
     * Read the wake up word recognition result from a parcel.
     */
    protected WakeupResult(Parcel in) {
        mResult = in.readString();
        mAngle = in.readInt();
    }

    /**
     * The default constructor, does nothing.
     */
    public WakeupResult() {
    }

    /**
     * Construct the wake up word recognition result.
     * @param result The wake up detection result
     * @param angle The angle.
     */
    public WakeupResult(String result, int angle) {
        mResult = result;
        mAngle = angle;
    }

    public static final Creator<WakeupResult> CREATOR = new Creator<WakeupResult>() {
        @Override
        public WakeupResult createFromParcel(Parcel in) {
            return new WakeupResult(in);
        }

        @Override
        public WakeupResult[] newArray(int size) {
            return new WakeupResult[size];
        }
    };

    /*
     *Set the recognition result.
     * @param result The wake up detection result
     */
    public void setResult(String result) {
        mResult = result;
    }

    /*
     *Set the angle.
     * @param angle The angle.
     */
    public void setAngle(int angle) {
        mAngle = angle;
    }

    /*
     *Get the detect wake up word.
     * @return Return the detect wake up word.
     */
    public String getResult() {
        return mResult;
    }

    /*
     *Get the detect angle.
     * @return Return the detect angle.
     */
    public int getAngle() {
        return mAngle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null result is written as a null string and read back as null.
        dest.writeString(mResult);
        dest.writeInt(mAngle);
    }

    /**
     * This refills the existing instance in place instead of creating a new one, with the same
     * field order as writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        mResult = in.readString();
        mAngle = in.readInt();
    }
}
