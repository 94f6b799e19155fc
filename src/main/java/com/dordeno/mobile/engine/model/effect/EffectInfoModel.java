/*
 * Describes one effect item and can carry it across Android Parcels. It also supports a shallow
 * clone. The parcel constructor reads fields in exactly the order writeToParcel writes them. Title
 * and label are never parcelled, so a parcelled copy gets null for title and "" for label from
 * their initializers. The other fields are plain values with getters and setters.
 */
package com.dordeno.mobile.engine.model.effect;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectInfoModel implements Parcelable, Cloneable {
    public String iconPath = "";
    public String description = "";
    public String title;
    public int category = 0;
    public String label = "";


    public long startTime;

    public String packageId;

    public String groupName = null;

    public boolean enabled = false;
    public boolean locked = false;
    public boolean flipped = false;
    public String filePath = "";
    public int scale = 1;

    @Override
    public EffectInfoModel clone() {
        try {
            return (EffectInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The read order must mirror writeToParcel field for field; a mismatch would shift every later
     * value into the wrong field.
     */
    public EffectInfoModel(Parcel in) {
        startTime = in.readLong();
        packageId = in.readString();
        groupName = in.readString();
        iconPath = in.readString();
        description = in.readString();
        category = in.readInt();
        // Booleans travel as one byte each, so any non-zero byte reads back as true.
        enabled = in.readByte() != 0;
        locked = in.readByte() != 0;
        flipped = in.readByte() != 0;
        filePath = in.readString();
        scale = in.readInt();
    }

    public int getScale() {
        return scale;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeLong(startTime);
        dest.writeString(packageId);
        dest.writeString(groupName);
        dest.writeString(iconPath);
        dest.writeString(description);
        dest.writeInt(category);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (flipped ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(scale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<EffectInfoModel> CREATOR = new Creator<EffectInfoModel>() {
        @Override
        public EffectInfoModel createFromParcel(Parcel in) {
            return new EffectInfoModel(in);
        }

        @Override
        public EffectInfoModel[] newArray(int size) {
            return new EffectInfoModel[size];
        }
    };


    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isLocked() {
        return locked;
    }


    public void setEnabled(boolean istrue) {
        enabled = istrue;
    }

    public void setFlipped(boolean isFlip) {
        flipped = isFlip;
    }

    public void setLocked(boolean isLock) {
        locked = isLock;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public EffectInfoModel() {
        packageId = "";
    }

    // packageId stays null here, unlike the default constructor
    public EffectInfoModel(long startTime, String groupName) {
        this.startTime = startTime;
        this.groupName = groupName;
    }

}
