/*
 * Describes one downloadable template as public fields and carries it across Android Parcels.
 * Identity is the id string alone: equals and hashCode ignore every other field, and equals
 * accepts any subclass instance through instanceof. writeToParcel and the Parcel constructor share
 * one field order, which forms the parcel format.
 */
package com.dordeno.jallarix.sdk.model.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TemplateInfo implements Parcelable {

    /**
     * Bit 0x2 of flags, tested by isFlagSet.
     */
    public static final int FLAG_SHOWN = 0x00000002;

    public String id = null;
    public String name = null;
    public String description = null;
    public String summary = null;
    public String author = null;
    public String category = null;
    public String subCategory = null;
    public String thumbUrl = null;
    public int type = -1;
    public String downloadUrl = null;
    /**
     * Starting at -1 sets every bit, so a fresh instance already passes isFlagSet.
     */
    public int flags = -1;
    public String md5 = null;
    public String fileName;
    public int priceType = -1;
    public String iconUrl = null;
    public String previewUrl = null;
    public String previewVideo = null;
    public String groupId = null;
    public int rank = -1;
    public int status = -1;
    public int level = -1;
    public int position = -1;
    public String language = null;
    /**
     * Defaults of 1 and 0 apply only to records built with the no-argument constructor.
     */
    public int minVersion = 1;
    public int maxVersion = 0;
    public int usageCount = 0;
    public String extra = null;
    public String packageName = null;
    public String ext = null;
    public String localPath = null;
    public String unlockKey = null;
    public int downloadState = 0;
    public String sourceFile;

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof TemplateInfo) {
            TemplateInfo info = (TemplateInfo) o;
            return TextUtils.equals(this.id, info.id);
        }
        return false;
    }

    /**
     * True only when bit 0x2 is set: flags 3 gives true, 4 gives false, and the default -1 gives
     * true.
     */
    public boolean isFlagSet() {
        return (flags & FLAG_SHOWN) == FLAG_SHOWN;
    }

    public TemplateInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.author);
        dest.writeString(this.category);
        dest.writeString(this.subCategory);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.type);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.flags);
        dest.writeString(this.md5);
        dest.writeInt(this.priceType);
        dest.writeString(this.iconUrl);
        dest.writeString(this.previewUrl);
        dest.writeString(this.previewVideo);
        dest.writeString(this.groupId);
        dest.writeInt(this.rank);
        dest.writeInt(this.status);
        dest.writeInt(this.level);
        dest.writeInt(this.position);
        dest.writeString(this.language);
        dest.writeInt(this.minVersion);
        dest.writeInt(this.maxVersion);
        dest.writeInt(this.usageCount);
        dest.writeString(this.extra);
        dest.writeString(this.packageName);
        dest.writeString(this.ext);
        dest.writeString(this.localPath);
        dest.writeString(this.unlockKey);
        dest.writeInt(this.downloadState);
        dest.writeString(this.fileName);
    }

    /**
     * Must read fields in the same order writeToParcel writes them, or every later value shifts.
     */
    public TemplateInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.author = in.readString();
        this.category = in.readString();
        this.subCategory = in.readString();
        this.thumbUrl = in.readString();
        this.type = in.readInt();
        this.downloadUrl = in.readString();
        this.flags = in.readInt();
        this.md5 = in.readString();
        this.priceType = in.readInt();
        this.iconUrl = in.readString();
        this.previewUrl = in.readString();
        this.previewVideo = in.readString();
        this.groupId = in.readString();
        this.rank = in.readInt();
        this.status = in.readInt();
        this.level = in.readInt();
        this.position = in.readInt();
        this.language = in.readString();
        this.minVersion = in.readInt();
        this.maxVersion = in.readInt();
        this.usageCount = in.readInt();
        this.extra = in.readString();
        this.packageName = in.readString();
        this.ext = in.readString();
        this.localPath = in.readString();
        this.unlockKey = in.readString();
        this.downloadState = in.readInt();
        this.fileName = in.readString();
    }

    public static final Parcelable.Creator<TemplateInfo> CREATOR = new Parcelable.Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel source) {
            return new TemplateInfo(source);
        }

        @Override
        public TemplateInfo[] newArray(int size) {
            TemplateInfo[] infoArray = new TemplateInfo[size];
            for (int i = 0; i < size; i++) {
                infoArray[i] = null;
            }
            return infoArray;
        }
    };
}
