/*
 * Holds clip dimensions and flags, plus deprecated legacy fields, with a field-wise comparison and
 * a clone.
 */
package editmodel;

import androidx.annotation.NonNull;

public class ClipParams implements Cloneable {
	@Deprecated
	public int legacyFlags;
	@Deprecated
	public float legacyScale;
	@Deprecated
	public int version;
	public int height;
	public int flags;
	public int width;
	public int depth;

	/**
	 * False for null; otherwise compares version, width, height, depth, flags and legacyFlags but
	 * not legacyScale, so params differing only in legacyScale count as equal.
	 */
	public boolean equalsParams(ClipParams clipParams) {
		if (clipParams == null) {
			return false;
		} else {
			return clipParams.version == this.version && clipParams.width == this.width && clipParams.depth == this.depth && clipParams.flags == this.flags && clipParams.legacyFlags == this.legacyFlags && clipParams.height == this.height;
		}
	}

	@Override
	@NonNull
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
