/*
 * Serializable, cloneable holder of a camera track's type, original start time and length,
 * original key-frame times and original rectangle sizes, with a fixed key string declared
 * alongside. clone() starts from Object's shallow copy and then gives the copy its own list
 * containers, so adding to or removing from one instance's lists leaves the other's alone;
 * TrackOriginSizeData elements themselves are the same objects in both.
 */
package com.dordeno.mobile.engine.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class CameraTrackUserDataModel implements Cloneable, Serializable {

    public static final String CAMERA_TRACK_USER_DATA_KEY = "camera_track_user_data_key";

    public int trackType;

    public int originStartTime;

    public int originLength;

    public List<Integer> keyFrameOriginTime;

    public List<TrackOriginSizeData> trackOriginSize;

    @Keep
    public static class TrackOriginSizeData implements Serializable {
        public int rectWidth;
        public int rectHeight;

        public TrackOriginSizeData(int rectWidth, int rectHeight) {
            this.rectWidth = rectWidth;
            this.rectHeight = rectHeight;
        }
    }

    @NonNull
    @Override
    public CameraTrackUserDataModel clone() throws CloneNotSupportedException {
        CameraTrackUserDataModel clone = (CameraTrackUserDataModel) super.clone();
        clone.trackType = this.trackType;
        clone.originStartTime = this.originStartTime;
        clone.originLength = this.originLength;
        // Always assigned a fresh list, even when the source list is null, so a clone never has
        // null here: a source with null gives an empty list, a source with [0, 40] gives a new
        // list [0, 40].
        clone.keyFrameOriginTime = new ArrayList<>();
        if (this.keyFrameOriginTime != null && this.keyFrameOriginTime.size() > 0) {
            clone.keyFrameOriginTime.addAll(this.keyFrameOriginTime);
        }
        if (this.trackOriginSize != null && this.trackOriginSize.size() > 0) {
            // the shallow copy still shares the list with this instance
            clone.trackOriginSize = new ArrayList<>();
            // Copies references, so each TrackOriginSizeData is shared and changing rectWidth
            // through either instance shows in both.
            clone.trackOriginSize.addAll(this.trackOriginSize);
        }
        return clone;
    }
}
