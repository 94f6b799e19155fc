/*
 * Parcelable result of inserting clips: the resulting ClipModelV2 list plus a text log that
 * appendInsertLog extends by one entry per call. writeToParcel writes the list and then the log as
 * a Serializable, and the Parcel constructor reads them back in that same order, so the two must
 * be changed together.
 */
package com.dordeno.mobile.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClipInsertResult implements Parcelable {
    public List<ClipModelV2> clipModels = new ArrayList<>();
    public StringBuilder insertLog = new StringBuilder();

    public void appendInsertLog(int index, String insertPath, int resultCode) {
        // Fields are joined with no separator between them and each entry ends with ", ", e.g. (2,
        // "a.mp4", 0) appends "position: 2fileName: a.mp4res: 0, ".
        insertLog.append("position: ").append(index)
                .append("fileName: ").append(insertPath)
                .append("res: ").append(resultCode)
                .append(", ");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ClipInsertResult() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.clipModels);
        dest.writeSerializable(this.insertLog);
    }

    public ClipInsertResult(Parcel in) {
        this.clipModels = new ArrayList<>();
        // readList fills an existing list, hence the new list above; ClipModelV2's class loader
        // lets it rebuild the elements.
        in.readList(this.clipModels, ClipModelV2.class.getClassLoader());
        this.insertLog = (StringBuilder) in.readSerializable();
    }

    public static final Creator<ClipInsertResult> CREATOR = new Creator<ClipInsertResult>() {
        @Override
        public ClipInsertResult createFromParcel(Parcel source) {
            return new ClipInsertResult(source);
        }

        @Override
        public ClipInsertResult[] newArray(int size) {
            return new ClipInsertResult[size];
        }
    };

    public List<ClipModelV2> getClipModels() {
        return clipModels;
    }

    public StringBuilder getInsertLog() {
        return insertLog;
    }

    public void setClipModels(List<ClipModelV2> clipModels) {
        this.clipModels = clipModels;
    }

    public void setInsertLog(StringBuilder insertLog) {
        this.insertLog = insertLog;
    }
}
