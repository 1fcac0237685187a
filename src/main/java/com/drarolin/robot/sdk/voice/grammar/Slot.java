package com.drarolin.robot.sdk.voice.grammar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One slot of a {@link GrammarConstraint}: the words that may stand at its place, and whether the
 * place may be left out.
 */
public class Slot implements Parcelable {

    private String mName;
    private boolean mOptional;
    private List<String> mWordList = new ArrayList<>();

    /**
     * @param name The name of this slot.
     */
    public Slot(String name) {
        mName = name;
    }

    /**
     * The read order must match writeToParcel: the name, the optional flag, then the words.
     */
    protected Slot(Parcel in) {
        mName = in.readString();
        mOptional = in.readInt() != 0;
        mWordList = in.createStringArrayList();
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    /**
     * Get the name of this slot.
     *
     * @return The name of this slot.
     */
    public String getName() {
        return mName;
    }

    /**
     * Set whether this slot may be left out.
     *
     * @param optional true if the slot may be left out.
     */
    public void setOptional(boolean optional) {
        mOptional = optional;
    }

    /**
     * Append words to this slot, keeping their order.
     *
     * @param words The words to append.
     */
    public void addWordsArray(String[] words) {
        mWordList.addAll(Arrays.asList(words));
    }

    /**
     * Get the words of this slot.
     *
     * @return The words of this slot, in order.
     */
    public List<String> getWordList() {
        return mWordList;
    }

    /**
     * Convert to this slot's part of the Asr-Grammar String: the words joined with "|", in
     * "[...]" when the slot is optional and in "(...)" when it is not.
     */
    public String toOptionalString() {
        String words = String.join("|", mWordList);
        return mOptional ? "[" + words + "]" : "(" + words + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mOptional ? 1 : 0);
        dest.writeStringList(mWordList);
    }
}
