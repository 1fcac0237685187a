package com.drarolin.robot.sdk.voice.grammar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to make GrammarConstraint.
 * <p>
 * GrammarConstraint is used to customize ASR grammar for speech recognition.
 */

public class GrammarConstraint implements Parcelable {

    private String mName;
    /**
     * The list starts empty so addSlot works after the no-argument constructor. The two-argument
     * constructor and setSlotList store the caller's list itself, so later changes on either side
     * are shared. A null list makes addSlot and toGrammarString throw NullPointerException.
     */
    private List<Slot> mSlotList = new ArrayList<>();

    public GrammarConstraint() {
    }

    /*
     *@param name The name of this constraint.
     * @param slotList The slot list of this constraint.
     * */
    public GrammarConstraint(String name, List<Slot> slotList) {
        this.mName = name;
        mSlotList = slotList;
    }

    /**
     * The read order must match writeToParcel: the name first, then the slot list.
     */
    protected GrammarConstraint(Parcel in) {
        mName = in.readString();
        mSlotList = in.createTypedArrayList(Slot.CREATOR);
    }

    public static final Creator<GrammarConstraint> CREATOR = new Creator<GrammarConstraint>() {
        @Override
        public GrammarConstraint createFromParcel(Parcel in) {
            return new GrammarConstraint(in);
        }

        @Override
        public GrammarConstraint[] newArray(int size) {
            return new GrammarConstraint[size];
        }
    };

    /*
     *
     * Set the name of this constraint
     * @param name The name of this constraint.
     * */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Set the slot list of this constraint.
     *
     * @param slotList Set the slot list of this Constraint.
     */
    public void setSlotList(List<Slot> slotList) {
        this.mSlotList = slotList;
    }

    /**
     * Add a slot to this constraint.
     *
     * @param slot Add this slot to this Constraint.
     */
    public void addSlot(Slot slot) {
        this.mSlotList.add(slot);
    }

    /**
     * Add a slot to this constraint by the specific location.
     *
     * @param slot Add this slot to this Constraint.
     */
    public void addSlot(int location, Slot slot) {
        // location must be between 0 and the list size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        this.mSlotList.add(location, slot);
    }

    /**
     * Delete the slot from this constraint.
     *
     * @param slot Delete this slot from this Constraint.
     */
    public void deleteSlot(Slot slot) {
        // Only the first slot equal to the argument is removed. If there is none, nothing changes.
        this.mSlotList.remove(slot);
    }

    /**
     * Delete the slot from this constraint by the specific location.
     *
     * @param location Delete the slot from this Constraint by location.
     */
    public void deleteSlot(int location) {
        // An index outside the list makes List.remove throw IndexOutOfBoundsException.
        this.mSlotList.remove(location);
    }

    /**
     * Get the name of this constraint.
     *
     * @return The name of this constraint.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the slot list of this constraint.
     *
     * @return The slot list of this constraint.
     */
    public List<Slot> getSlotList() {
        return mSlotList;
    }

    /**
     * Convert to Asr-Grammar String
     */
    public String toGrammarString() {
        // An empty list is rejected rather than producing an empty grammar string. Otherwise the
        // slot strings are joined in list order with no separator.
        if (mSlotList.isEmpty()) {
            throw new IllegalStateException("The slot list cannot be empty!");
        }
        StringBuilder grammarConstraintBuilder = new StringBuilder();
        for (Slot slot : mSlotList) {
            grammarConstraintBuilder.append(slot.toOptionalString());
        }
        return grammarConstraintBuilder.toString();
    }


    /**
     * Read this object from parcel, used by AIDL Stub service
     *
     * @param in The Parcel to read from.
     */
    public void readFromParcel(Parcel in) {
        // This replaces the slot list with a newly read one instead of filling the existing list.
        mName = in.readString();
        mSlotList = in.createTypedArrayList(Slot.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeTypedList(mSlotList);
    }
}
