/*
 * Pairs a nullable keyframe index with a nullable array of boxed float values; the constructor and
 * setters store the references given.
 */
package editmodel;

import org.jetbrains.annotations.Nullable;

public class KeyframeValue {
	@Nullable
	public Integer index;
	@Nullable
	public Float[] values;

	public KeyframeValue(@Nullable Integer index, @Nullable Float[] values) {
		this.index = index;
		this.values = values;
	}

	@Nullable
	public final Integer getIndex() {
		return index;
	}

	/**
	 * Returns the array itself, so writes to it change this keyframe.
	 */
	@Nullable
	public final Float[] getValues() {
		return values;
	}

	public final void setIndex(@Nullable Integer index) {
		this.index = index;
	}

	public final void setValues(@Nullable Float[] values) {
		this.values = values;
	}
}
