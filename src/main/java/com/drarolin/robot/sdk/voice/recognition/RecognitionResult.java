package com.drarolin.robot.sdk.voice.recognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The speech recognition word.
 */
public class RecognitionResult implements Parcelable {

    /**
     * The parcel layout is the result string followed by the confidence int. The parcel
     * constructor, readFromParcel and writeToParcel must all keep that order.
     */
    private String mRecognitionResult;
    /**
     * The confidence is stored as given, with no range check here.
     */
    private int mConfidence;

    /*
     *Get the confidence of the recognition word.
     * */
    public int getConfidence() {
        return mConfidence;
    }

    /*
     *Get the recognition word.
     * */
    public String getRecognitionResult() {
        return mRecognitionResult;
    }

    /*
     *Set the recognition word.
     * @param recognitionResult The speech recognition word.
     * */
    public void setRecognitionResult(String recognitionResult) {
        this.mRecognitionResult = recognitionResult;
    }

    /*
     *Set the confidence of the recognition word.
     * @param confidence The confidence of the recognition word.
     * */
    public void setConfidence(int confidence) {
        this.mConfidence = confidence;
    }

    public RecognitionResult() {
    }

    /*
     *@param result The speech recognition word.
     * @param confidence The confidence of the recognition word.
     * */
    public RecognitionResult(String result, int confidence) {
        mRecognitionResult = result;
        mConfidence = confidence;
    }

    /**
     * The fields are read in the same order writeToParcel writes them.
     */
    protected RecognitionResult(Parcel in) {
        mRecognitionResult = in.readString();
        mConfidence = in.readInt();
    }

    public static final Creator<RecognitionResult> CREATOR = new Creator<RecognitionResult>() {
        @Override
        public RecognitionResult createFromParcel(Parcel in) {
            return new RecognitionResult(in);
        }

        @Override
        public RecognitionResult[] newArray(int size) {
            return new RecognitionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRecognitionResult);
        dest.writeInt(mConfidence);
    }

    /**
     * Read this object from parcel, used by AIDL Stub service
     *
     * @param in The Parcel to read from.
     */
    public void readFromParcel(Parcel in) {
        // This refills the existing instance in place, with the same field order as writeToParcel.
        mRecognitionResult = in.readString();
        mConfidence = in.readInt();
    }
}
