/*
 * Carries a size, a frame rotation and a range across Android Parcel boundaries. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR lets the platform rebuild
 * instances from that stream.
 */
package com.dordeno.mobile.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;

public class GifExpModel implements Parcelable {
    public VeMSize size;
    public int frameRotation = 0;
    public VeRange range;

    public GifExpModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.size, flags);
        dest.writeInt(this.frameRotation);
        dest.writeParcelable(this.range, flags);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: size, rotation, then range.
     * Reordering either side shifts every later value.
     */
    public GifExpModel(Parcel in) {
        this.size = in.readParcelable(VeMSize.class.getClassLoader());
        this.frameRotation = in.readInt();
        this.range = in.readParcelable(VeRange.class.getClassLoader());
    }

    public static final Parcelable.Creator<GifExpModel> CREATOR = new Parcelable.Creator<GifExpModel>() {
        @Override
        public GifExpModel createFromParcel(Parcel source) {
            return new GifExpModel(source);
        }

        @Override
        public GifExpModel[] newArray(int size) {
            return new GifExpModel[size];
        }
    };
}
