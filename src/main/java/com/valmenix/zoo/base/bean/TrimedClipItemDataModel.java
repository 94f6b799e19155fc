/*
 * Holds one trimmed media clip (paths, crop rectangle, trim range, transcode, export and thumbnail
 * state) and can be parcelled and cloned. Equality and hashing use only rawFilePath, so models for
 * the same source file compare equal. writeToParcel and the Parcel constructor must walk the
 * fields in the same order. Nullable Booleans travel as a three-value byte, and nullable numbers
 * travel behind a presence byte.
 */
package com.valmenix.zoo.base.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.entity.VeRange;

import java.util.Objects;

@Keep
public class TrimedClipItemDataModel
            implements Parcelable , Cloneable
{
    /**
     * These start as empty strings, while sceneInvertFilePath, originPath and trimRange stay null
     * until assigned.
     */
    public String effectPath = "";
    public String waterMarkCode = "";
    private String sceneInvertFilePath;
    public String id;
    public String rawFilePath;
    public String exportPath;
    public String originPath;
    public RectF cropRect;
    /** The clip's source range (position and length) that a picture-in-picture element plays. */
    public VeRange trimRange;
    public Boolean bCropEnable;
    public Boolean bCrop;
    public int encType;
    public boolean bNeedTranscode;
    public Integer repeatCount;
    public Boolean bExported;
    public Bitmap thumbnail;
    public Long thumbKey;
    public Integer degree;
    /**
     * Both default to false, and their setters take a primitive boolean, so the setters never
     * store null.
     */
    private Boolean bIsInvertMode = false;
    private Boolean isClipReverse = false;
    public Boolean bImage;
    public boolean is8k;

    /**
     * Default state: crop enabled but not applied, not an image, not inverted, one repeat, not
     * exported, thumbKey 0 and rotation 0.
     */
    public TrimedClipItemDataModel(){
        id = "";
        rawFilePath = "";
        exportPath = "";
        cropRect = null;
        bCropEnable = true;
        bCrop = bImage = bIsInvertMode  = false;
        is8k = false;
        encType = 0;
        bNeedTranscode= false;
        repeatCount = 1;
        bExported = false;
        thumbnail = null;
        thumbKey = 0L;
        degree = 0;
        bCrop = false;
    }

    public boolean isClipReverse() {
        return isClipReverse;
    }

    public void setIsClipReverse(boolean clipReverse) {
        isClipReverse = clipReverse;
    }

    public String getSceneInvertFilePath() {
        return sceneInvertFilePath;
    }

    public void setSceneInvertFilePath(String sceneInvertFilePath) {
        this.sceneInvertFilePath = sceneInvertFilePath;
    }

    public boolean getbIsInvertMode() {
        return bIsInvertMode;
    }

    public void setbIsInvertMode(boolean clipReverse) {
        bIsInvertMode = clipReverse;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Two models are equal exactly when their rawFilePath strings match, and two nulls also
        // match. The exact-class check keeps a subclass instance from equalling a base instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrimedClipItemDataModel model = (TrimedClipItemDataModel) o;
        return Objects.equals(rawFilePath, model.rawFilePath);
    }

    @Override
    public int hashCode() {
        // Hashes only rawFilePath to stay consistent with equals; a null path hashes to 0.
        return rawFilePath != null ? rawFilePath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.effectPath);
        dest.writeString(this.waterMarkCode);
        dest.writeString(this.sceneInvertFilePath);
        // Each nullable Boolean becomes one byte: 0 for null, 1 for true, 2 for false. The
        // constructor reverses this mapping, so a 2 reads back as false.
        dest.writeByte((byte) (this.bIsInvertMode == null ? 0 : this.bIsInvertMode ? 1 : 2));
        dest.writeByte((byte) (this.isClipReverse == null ? 0 : this.isClipReverse ? 1 : 2));
        dest.writeString(this.id);
        dest.writeString(this.rawFilePath);
        dest.writeString(this.exportPath);
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.trimRange, flags);
        dest.writeByte((byte) (this.bCropEnable == null ? 0 : this.bCropEnable ? 1 : 2));
        dest.writeByte((byte) (this.bImage == null ? 0 : this.bImage ? 1 : 2));
        // Primitive booleans need no null marker, so they are written as 1 or 0.
        dest.writeByte(this.is8k ? (byte) 1 : (byte) 0);
        dest.writeString(this.originPath);
        dest.writeInt(this.encType);
        dest.writeByte(this.bNeedTranscode ? (byte) 1 : (byte) 0);
        // Nullable numbers write a presence byte first. A repeatCount of 3 writes byte 1 and then
        // int 3, while null writes only byte 0 and no int.
        if (this.repeatCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.repeatCount);
        }
        dest.writeByte((byte) (this.bExported == null ? 0 : this.bExported ? 1 : 2));
        dest.writeParcelable(this.thumbnail, flags);
        if (this.thumbKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.thumbKey);
        }
        if (this.degree == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.degree);
        }
        dest.writeByte((byte) (this.bCrop == null ? 0 : this.bCrop ? 1 : 2));
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or reordering a
     * field on one side without the other shifts every later read onto the wrong bytes.
     */
    public TrimedClipItemDataModel(Parcel in) {
        this.effectPath = in.readString();
        this.waterMarkCode = in.readString();
        this.sceneInvertFilePath = in.readString();
        byte tmpBIsInvertMode = in.readByte();
        this.bIsInvertMode = tmpBIsInvertMode == 0 ? null : tmpBIsInvertMode == 1;
        byte tmpIsClipReverse = in.readByte();
        this.isClipReverse = tmpIsClipReverse == 0 ? null : tmpIsClipReverse == 1;
        this.id = in.readString();
        this.rawFilePath = in.readString();
        this.exportPath = in.readString();
        // Each nested parcelable is read with its own class's loader so it can be recreated, and a
        // null written earlier comes back as null.
        this.cropRect = in.readParcelable(RectF.class.getClassLoader());
        this.trimRange = in.readParcelable(VeRange.class.getClassLoader());
        byte tmpBCropEnable = in.readByte();
        this.bCropEnable = tmpBCropEnable == 0 ? null : tmpBCropEnable == 1;
        byte tmpBImage = in.readByte();
        this.bImage = tmpBImage == 0 ? null : tmpBImage == 1;
        this.is8k = in.readByte() != 0;
        this.originPath = in.readString();
        this.encType = in.readInt();
        this.bNeedTranscode = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.repeatCount = null;
        } else {
            this.repeatCount = in.readInt();
        }
        byte tmpBExported = in.readByte();
        this.bExported = tmpBExported == 0 ? null : tmpBExported == 1;
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        if (in.readByte() == 0) {
            this.thumbKey = null;
        } else {
            this.thumbKey = in.readLong();
        }
        if (in.readByte() == 0) {
            this.degree = null;
        } else {
            this.degree = in.readInt();
        }
        byte tmpBCrop = in.readByte();
        this.bCrop = tmpBCrop == 0 ? null : tmpBCrop == 1;
    }

    /**
     * Android's Parcel machinery looks up this static creator to rebuild instances; it delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<TrimedClipItemDataModel> CREATOR = new Parcelable.Creator<TrimedClipItemDataModel>() {
        @Override
        public TrimedClipItemDataModel createFromParcel(Parcel source) {
            return new TrimedClipItemDataModel(source);
        }

        @Override
        public TrimedClipItemDataModel[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new TrimedClipItemDataModel[size];
        }
    };

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares its cropRect, trimRange and
        // thumbnail objects with the original. The class implements Cloneable, so no
        // CloneNotSupportedException is thrown here.
        return super.clone();
    }
}
