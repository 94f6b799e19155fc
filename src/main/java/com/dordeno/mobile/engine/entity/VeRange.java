/*
 * A mutable start and length in ints, compared by value and parcelled as position then length.
 * getEndPosition and contains both derive the end as position plus length.
 */
package com.dordeno.mobile.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time range in milliseconds: a start position and a length.
 */
public class VeRange implements Parcelable {
    public int position;
    public int length;

    public VeRange() {
    }

    public VeRange(int position, int length) {
        this.position = position;
        this.length = length;
    }

    public VeRange(VeRange range) {
        this(range.position, range.length);
    }

    protected VeRange(Parcel in) {
        position = in.readInt();
        length = in.readInt();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getEndPosition() {
        // For example, (1000, 500) ends at 1500. With values near Integer.MAX_VALUE the int sum
        // wraps around to a negative number.
        return position + length;
    }

    public boolean contains(int time) {
        // Both ends are inclusive: (1000, 500) contains 1000 and 1500 but not 1501, and a zero
        // length contains only its position.
        return time >= position && time <= position + length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VeRange)) {
            return false;
        }
        VeRange other = (VeRange) o;
        return position == other.position && length == other.length;
    }

    @Override
    public int hashCode() {
        // For example, (1000, 500) gives 31500. Changing position or length while the range is a
        // key in a hash map makes it impossible to find there.
        return 31 * position + length;
    }

    @Override
    public String toString() {
        return "VeRange{position=" + position + ", length=" + length + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads, position first.
        dest.writeInt(position);
        dest.writeInt(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VeRange> CREATOR = new Creator<VeRange>() {
        @Override
        public VeRange createFromParcel(Parcel in) {
            return new VeRange(in);
        }

        @Override
        public VeRange[] newArray(int size) {
            return new VeRange[size];
        }
    };
}
