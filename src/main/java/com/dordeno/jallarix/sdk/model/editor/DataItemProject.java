/*
 * Holds one editor project's metadata as public fields, with the locked, hidden and template
 * states packed as bits into flags. A record can be copied field by field, shallow-cloned, or sent
 * through an Android Parcel. writeToParcel and the Parcel constructor must write and read fields
 * in the same order, so a new field has to go in at the same position in both. Equality and hash
 * code depend only on the raw filePath, so two records with the same path compare equal whatever
 * their other fields hold.
 */
package com.dordeno.jallarix.sdk.model.editor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.media3.FileSystemUtils;

import app.effect5.AudioAttachOperate;

public class DataItemProject implements Parcelable, Cloneable {
    /**
     * The three flag bits are distinct, so each setter changes only its own bit; locked plus
     * hidden, for example, gives flags 0x0000000A.
     */
    public static final int FLAG_LOCKED = 0x00000002;
    public static final int FLAG_HIDDEN = 0x00000008;
    public static final int FLAG_TEMPLATE = 0x00010000;

    public long id = -1;
    public String name = null;
    public String filePath = null;
    public String thumbnailPath = null;
    public int version = 0;
    public int type = 0;
    public String creator = null;
    public String createdAt = null;
    public String modifiedAt = null;
    public String cloudId = null;
    public int engineVersion = 0;
    public int projectType = 0;
    public int editState = 0;
    public int bizType = 0;
    public long duration = 0;
    public int flags = 0;
    public String ownerId = null;
    public String extraData = null;
    public int sortIndex = 0;
    public String title = null;
    public String coverUrl = null;
    public String musicPath = null;
    public int layoutType = 0;

    /**
     * These five fields have no initializer, so a new instance starts with 0 or null in them.
     */
    public int orientation;
    public String stickerPath;
    public String fontPath;
    public int quality;
    public String remark;

    /**
     * Null or empty filePath returns null without calling FileSystemUtils.resolvePath; otherwise
     * the resolved form is returned and the stored field is left as it was, which is the value
     * equals and hashCode use.
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return FileSystemUtils.resolvePath(filePath);
    }

    /**
     * Uses OR to set and AND-NOT to clear, leaving other bits untouched; unlocking flags
     * 0x0000000A gives 0x00000008, so the hidden bit survives.
     */
    public void setLocked(boolean locked) {
        if (locked) {
            flags |= FLAG_LOCKED;
        } else {
            flags &= ~FLAG_LOCKED;
        }
    }

    public boolean isLocked() {
        return (flags & FLAG_LOCKED) != 0;
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            flags |= FLAG_HIDDEN;
        } else {
            flags &= ~FLAG_HIDDEN;
        }
    }

    public boolean isHidden() {
        return ((flags & FLAG_HIDDEN) != 0);
    }

    public void setTemplateFlagged(boolean isTemplate) {
        if (isTemplate) {
            flags |= FLAG_TEMPLATE;
        } else {
            flags &= ~FLAG_TEMPLATE;
        }
    }

    public boolean isTemplateFlagged() {
        return (flags & FLAG_TEMPLATE) != 0;
    }

    public DataItemProject() {
    }

    /**
     * The write order here is the parcel format: orientation goes between duration and flags
     * rather than at its declared position. The parameter flags shadows the field, which is why
     * the field is written as this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeString(creator);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeString(cloudId);
        dest.writeInt(engineVersion);
        dest.writeInt(projectType);
        dest.writeInt(editState);
        dest.writeInt(bizType);
        dest.writeLong(duration);
        dest.writeInt(orientation);
        dest.writeInt(this.flags);
        dest.writeString(ownerId);
        dest.writeString(extraData);
        dest.writeInt(sortIndex);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(musicPath);
        dest.writeString(this.stickerPath);
        dest.writeString(this.fontPath);
        dest.writeInt(this.layoutType);
        dest.writeInt(this.quality);
        dest.writeString(this.remark);
    }

    /**
     * Copies all 28 fields; they are primitives or immutable Strings, so later changes to either
     * object do not show in the other. A null argument throws NullPointerException.
     */
    public DataItemProject(DataItemProject project) {
        this.id = project.id;
        this.name = project.name;
        this.filePath = project.filePath;
        this.thumbnailPath = project.thumbnailPath;
        this.version = project.version;
        this.type = project.type;
        this.creator = project.creator;
        this.createdAt = project.createdAt;
        this.modifiedAt = project.modifiedAt;
        this.cloudId = project.cloudId;
        this.engineVersion = project.engineVersion;
        this.projectType = project.projectType;
        this.editState = project.editState;
        this.bizType = project.bizType;
        this.duration = project.duration;
        this.orientation = project.orientation;
        this.flags = project.flags;
        this.ownerId = project.ownerId;
        this.extraData = project.extraData;
        this.sortIndex = project.sortIndex;
        this.title = project.title;
        this.coverUrl = project.coverUrl;
        this.musicPath = project.musicPath;
        this.stickerPath = project.stickerPath;
        this.fontPath = project.fontPath;
        this.layoutType = project.layoutType;
        this.quality = project.quality;
        this.remark = project.remark;
    }

    /**
     * Reads in exactly the order writeToParcel writes; one field out of place would shift every
     * value after it.
     */
    public DataItemProject(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.filePath = in.readString();
        this.thumbnailPath = in.readString();
        this.version = in.readInt();
        this.type = in.readInt();
        this.creator = in.readString();
        this.createdAt = in.readString();
        this.modifiedAt = in.readString();
        this.cloudId = in.readString();
        this.engineVersion = in.readInt();
        this.projectType = in.readInt();
        this.editState = in.readInt();
        this.bizType = in.readInt();
        this.duration = in.readLong();
        this.orientation = in.readInt();
        this.flags = in.readInt();
        this.ownerId = in.readString();
        this.extraData = in.readString();
        this.sortIndex = in.readInt();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.musicPath = in.readString();
        this.stickerPath = in.readString();
        this.fontPath = in.readString();
        this.layoutType = in.readInt();
        this.quality = in.readInt();
        this.remark = in.readString();
    }

    /**
     * super.clone gives a shallow copy, which for these primitive and String fields matches the
     * copy constructor.
     */
    @Override
    public DataItemProject clone() throws CloneNotSupportedException {
        return (DataItemProject) super.clone();
    }

    /**
     * Returns the title passed through AudioAttachOperate.getDisplayText; the raw field is not
     * changed.
     */
    public String getTitle() {
        return AudioAttachOperate.getDisplayText(title);
    }

    public boolean hasTitle() {
        return AudioAttachOperate.isValidText(title);
    }

    /**
     * Only projectType 1 counts as a single clip; every other value returns false.
     */
    public boolean isSingleClip() {
        return projectType == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataItemProject that = (DataItemProject) o;
        String thisFilePath = this.filePath;
        String thatFilePath = that.filePath;
        return !(thisFilePath != null
                ? !thisFilePath.equals(thatFilePath) : thatFilePath != null);
    }

    @Override
    public int hashCode() {
        String thisFilePath = this.filePath;
        return thisFilePath != null ? thisFilePath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild records from a Parcel through the Parcel constructor.
     */
    public static final Creator<DataItemProject> CREATOR = new Creator<DataItemProject>() {
        @Override
        public DataItemProject createFromParcel(Parcel source) {
            return new DataItemProject(source);
        }

        @Override
        public DataItemProject[] newArray(int size) {
            return new DataItemProject[size];
        }
    };
}
