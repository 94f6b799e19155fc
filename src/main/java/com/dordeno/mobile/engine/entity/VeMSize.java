/*
 * A mutable pair of ints with value equality. It parcels width and then height, and the CREATOR
 * reads them back in that same order.
 */
package com.dordeno.mobile.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A width and a height in pixels.
 */
public class VeMSize implements Parcelable {
    public int width;
    public int height;

    public VeMSize() {
    }

    public VeMSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VeMSize(VeMSize size) {
        // A null size throws NullPointerException here, because its fields are read directly.
        this(size.width, size.height);
    }

    protected VeMSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VeMSize)) {
            return false;
        }
        VeMSize other = (VeMSize) o;
        // Equality holds only with another VeMSize, including subclasses, whose two fields both
        // match.
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // For example, (2, 3) gives 65, and so does (1, 34), so different sizes can share a hash.
        // Since the fields are public, changing one after the object is put in a hash set or map
        // makes it impossible to find there.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "VeMSize{width=" + width + ", height=" + height + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads width first.
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VeMSize> CREATOR = new Creator<VeMSize>() {
        @Override
        public VeMSize createFromParcel(Parcel in) {
            return new VeMSize(in);
        }

        @Override
        public VeMSize[] newArray(int size) {
            return new VeMSize[size];
        }
    };
}
