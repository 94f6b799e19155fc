/*
 * Groups effect segments under a key and version, with a title, a layer index and a selection
 * flag. The two copy paths differ in depth. clone gives a new array that holds the same segment
 * objects, while copyFrom and the copy constructor clone each segment as well. sameKeyAs treats
 * groups as matching by key and version alone.
 */
package app.clip;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.effect.model.EffectSegment;

public class TrackGroup implements Cloneable {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_LOOP = 3;

    public int layerIndex = 1;
    public String title;
    public EffectSegment[] clips;
    public String key;
    public int version;
    public boolean selected;

    @NonNull
    @Override
    public TrackGroup clone() throws CloneNotSupportedException {
        // super.clone alone would share the clips array. The loop gives the copy its own array,
        // though its entries are still the original segments.
        TrackGroup group = (TrackGroup) super.clone();

        if (this.clips != null) {
            int size = this.clips.length;
            EffectSegment[] segments = new EffectSegment[size];
            for (int i = 0; i < size; i++) {
                segments[i] = this.clips[i];
            }
            group.setClips(segments);
        }
        return group;
    }

    public boolean sameKeyAs(TrackGroup model) {
        // model must not be null; two null keys count as equal.
        return TextUtils.equals(this.key, model.key) && this.version == model.version;
    }

    public void copyFrom(TrackGroup other) {
        if (other == null)
            return;

        key = other.key;
        version = other.version;
        selected = other.selected;
        title = other.title;
        layerIndex = other.layerIndex;
        if (other.clips != null) {
            // If cloning any segment throws, the error is printed and clips keeps its previous
            // value, while key, version and the other fields above are already overwritten.
            try {
                int size = other.clips.length;
                EffectSegment[] clipsCopy = new EffectSegment[size];
                for (int i = 0; i < size; i++) {
                    clipsCopy[i] = (EffectSegment) other.clips[i].clone();
                }
                clips = clipsCopy;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            clips = null;
        }
    }

    public TrackGroup() {
    }

    public TrackGroup(TrackGroup other) {
        copyFrom(other);
    }

    public TrackGroup(String key, EffectSegment[] clips) {
        this.key = key;
        // The array is stored as given, so later changes the caller makes to it show up here.
        this.clips = clips;
    }

    public TrackGroup(String key, int version) {
        this.key = key;
        this.version = version;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public String getTitle() {
        return title;
    }

    public EffectSegment[] getClips() {
        return clips;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClips(EffectSegment[] clips) {
        this.clips = clips;
    }
}
