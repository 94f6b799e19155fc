/*
 * Describes one clip on a timeline: its placement, trim, source and fade ranges as QRange values,
 * the file path, track and layer, audio settings such as volume, pan and pitch, and display flags.
 * The clone method and the copy constructor both rebuild each non-null QRange through new
 * QRange(...) instead of passing the reference along. getStart and getDuration derive timing from
 * clipRange, while looping clips measure their duration against trimRange and offset. layer holds
 * a TYPE_ code that isAudio and isImage read.
 */
package editmodel;

import jallarix.engine.base.QRange;

public class TimelineClipData implements Cloneable {
	/**
	 * Values stored in layer; isAudio and isImage compare layer against TYPE_AUDIO and TYPE_IMAGE.
	 */
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_OVERLAY = 4;

	// clip range in track
	public QRange clipRange;
	// clip trim range in source file
	public QRange trimRange;
	public QRange fadeRange;
	// 是否为循环素材
	public boolean looping = false;
	// clip file path
	public String path;
	public String title;
	public int layer;
	public int trackIndex;

	public int groupId;
	public boolean selected;
	public QRange sourceRange;
	public int fadeIn;
	public int fadeOut;
	public int volume;
	public int pan;
	public int pitch;
	public int speed = 0;
	public int repeatCount = 0;
	public boolean hidden = false;
	public boolean muted = false;
	public boolean reversed = false;
	public boolean locked = false;
	public String effectName;
	/**
	 * A nonzero offset takes the place of clipRange element 1 in the looping duration calculation.
	 */
	public int offset;

	public TimelineClipData() {

	}

	/**
	 * Starts from a shallow Object.clone copy, then replaces each non-null QRange field with new
	 * QRange(original) so the copy does not hold the same range references; null ranges stay null.
	 */
	@Override
	public TimelineClipData clone() throws CloneNotSupportedException {
		TimelineClipData copy = (TimelineClipData) super.clone();
		if (this.clipRange != null) {
			copy.clipRange = new QRange(this.clipRange);
		}
		if (this.trimRange != null) {
			copy.trimRange = new QRange(this.trimRange);
		}
		if (this.sourceRange != null) {
			copy.sourceRange = new QRange(this.sourceRange);
		}
		if (this.fadeRange != null) {
			copy.fadeRange = new QRange(this.fadeRange);
		}
		return copy;
	}

	/**
	 * Non-looping clips return element 1 of clipRange. Looping clips with a trimRange subtract
	 * trimRange element 1 from offset when offset is nonzero, otherwise from clipRange element 1.
	 * For example, clipRange (0, 5000) with trimRange (0, 2000) and offset 0 gives 3000, and
	 * offset 4000 gives 2000. A null clipRange, or a looping clip without a trimRange, gives 0.
	 */
	public int getDuration() {
		QRange range = this.clipRange;
		if(range != null) {
			if (!this.looping) {
				return range.get(1);
			} else if (this.trimRange != null) {
				if (this.offset != 0) {
					return this.offset - this.trimRange.get(1);
				}

				return this.clipRange.get(1) - this.trimRange.get(1);
			}

			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Element 0 of clipRange, or 0 when clipRange is null.
	 */
	public int getStart() {
		QRange range = this.clipRange;
		return range != null ? range.get(0) : 0;
	}

	/**
	 * Prints clipRange's two elements; with no clipRange it falls back to Object's default text.
	 */
	@Override
	public String toString() {
		if(clipRange != null) {
			QRange position = clipRange;
			String str =  "(";
			str += "mClipRange" + "(" + position.get(0) + "," + position.get(1) + ")";
			str += "";
			return str;
		} else {
			return super.toString();
		}
	}

	/**
	 * Copies the fields assigned below and builds new QRange objects for non-null ranges; fields
	 * not assigned here, and every field when clipData is null, keep their declared defaults.
	 */
	public TimelineClipData(TimelineClipData clipData) {
		if(clipData != null) {
			trackIndex = clipData.trackIndex;
			offset = clipData.offset;
			layer = clipData.layer;
			groupId = clipData.groupId;

			if (clipData.clipRange != null) {
				this.clipRange = new QRange(clipData.clipRange);
			}
			if (clipData.sourceRange != null) {
				this.sourceRange = new QRange(clipData.sourceRange);
			}
			this.looping = clipData.looping;
			if (clipData.trimRange != null) {
				this.trimRange = new QRange(clipData.trimRange);
			}

			this.fadeIn = clipData.fadeIn;
			this.fadeOut = clipData.fadeOut;
			this.volume = clipData.volume;
			this.pan = clipData.pan;
			this.pitch = clipData.pitch;
			this.effectName = clipData.effectName;
			this.speed = clipData.speed;
			this.selected = clipData.selected;
			if (clipData.fadeRange != null) {
				this.fadeRange = new QRange(clipData.fadeRange);
			}
			this.repeatCount = clipData.repeatCount;
		}
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPitch(int pitch) {
		this.pitch = pitch;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSourceRange(QRange sourceRange) {
		this.sourceRange = sourceRange;
	}

	public int getOffset() {
		return offset;
	}

	public int getPitch() {
		return pitch;
	}

	/**
	 * Returns the value just stored.
	 */
	public int setSpeed(int speed) {
		this.speed = speed;
		return speed;
	}

	public int getSpeed() {
		return speed;
	}

	public void setTrimRange(QRange trimRange) {
		this.trimRange = trimRange;
	}

	public void setPan(int pan) {
		this.pan = pan;
	}

	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}

	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public QRange getTrimRange() {
		return trimRange;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setFadeOut(int fadeOut) {
		this.fadeOut = fadeOut;
	}

	public void setFadeIn(int fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setClipRange(QRange clipRange) {
		this.clipRange = clipRange;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public QRange getClipRange() {
		return clipRange;
	}

	public boolean isMuted() {
		return this.muted;
	}

	public boolean isAudio() {
		return (this.getLayer() == TYPE_AUDIO);
	}

	public boolean isLooping() {
		return this.looping;
	}

	public boolean isImage() {
		return this.getLayer() == TYPE_IMAGE;
	}

	public int getFadeOut() {
		return this.fadeOut;
	}

	/**
	 * A negative fadeIn reads as 0; getFadeOut returns fadeOut as stored, without this clamp.
	 */
	public int getFadeIn() {
		return this.fadeIn < 0 ? 0 : this.fadeIn;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public boolean isReversed() {
		return this.reversed;
	}

	public int getLayer() {
		return this.layer;
	}

	public String getPath() {
		return this.path;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public String getEffectName() {
		return this.effectName;
	}

	public int getTrackIndex() {
		return this.trackIndex;
	}
}
