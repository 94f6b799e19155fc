/*
 * Holds a clip's animation choice as three optional names (combo, in and out), each with a
 * duration, plus an overall animationDuration. getAnimationName and getAnimationType apply the
 * same precedence, combo then in then out, so they always agree on which slot is active.
 * hasAnimation also treats a slot holding the literal compared there as absent.
 */
package editmodel;

import android.text.TextUtils;

import com.dordeno.mobile.engine.model.ClipAnimationType;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClipAnimation implements Cloneable {
	public int comboDuration;
	@Nullable
	public String comboAnimation;
	public int inDuration;
	@Nullable
	public String inAnimation;
	public int outDuration;
	@Nullable
	public String outAnimation;
	public int animationDuration;

	/**
	 * Clears the three names and the in, out and overall durations; comboDuration keeps its value.
	 */
	public final void reset() {
		this.comboAnimation = null;
		this.inAnimation = null;
		this.outAnimation = null;
		this.inDuration = 0;
		this.outDuration = 0;
		this.animationDuration = 0;
	}

	/**
	 * Returns the first non-empty name in combo, in, out order; with combo empty and both in and
	 * out set, the in name wins. TextUtils.isEmpty treats null and an empty string alike.
	 */
	@Nullable
	public final String getAnimationName() {
		if (!TextUtils.isEmpty(this.comboAnimation)) {
			return this.comboAnimation;
		} else if (!TextUtils.isEmpty(this.inAnimation)) {
			return this.inAnimation;
		} else {
			return !TextUtils.isEmpty(this.outAnimation) ? this.outAnimation : null;
		}
	}

	/**
	 * Uses the same order as getAnimationName and returns TYPE_NULL when all three are empty.
	 */
	@NotNull
	public final ClipAnimationType getAnimationType() {
		if (!TextUtils.isEmpty(this.comboAnimation)) {
			return ClipAnimationType.TYPE_COMBO;
		} else if (!TextUtils.isEmpty(this.inAnimation)) {
			return ClipAnimationType.TYPE_IN;
		} else {
			return !TextUtils.isEmpty(this.outAnimation) ? ClipAnimationType.TYPE_OUT : ClipAnimationType.TYPE_NULL;
		}
	}

	/**
	 * Returns false only when each of the three slots is empty or equals the literal below,
	 * compared case-sensitively because ignoreCase is false; any other non-empty name in any slot
	 * makes it true.
	 */
	public final boolean hasAnimation() {
		if ((TextUtils.isEmpty(this.comboAnimation) || StringsKt.equals(this.comboAnimation, "0x0100000000000000", false))
			&& (TextUtils.isEmpty(this.inAnimation) || StringsKt.equals(this.inAnimation, "0x0100000000000000", false))
			&& (TextUtils.isEmpty(this.outAnimation) || StringsKt.equals(this.outAnimation, "0x0100000000000000", false))) {
			return false;
		}
		return true;
	}

	@Nullable
	public final String getComboAnimation() {
		return comboAnimation;
	}

	@Override
	@NotNull
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public final int getInDuration() {
		return inDuration;
	}

	public final int getComboDuration() {
		return comboDuration;
	}

	@Nullable
	public final String getInAnimation() {
		return inAnimation;
	}

	public final int getOutDuration() {
		return outDuration;
	}

	@Nullable
	public final String getOutAnimation() {
		return outAnimation;
	}

	public final int getAnimationDuration() {
		return animationDuration;
	}

	public final void setComboAnimation(@Nullable String comboAnimation) {
		this.comboAnimation = comboAnimation;
	}

	public final void setInDuration(int inDuration) {
		this.inDuration = inDuration;
	}

	public final void setComboDuration(int comboDuration) {
		this.comboDuration = comboDuration;
	}

	public final void setInAnimation(@Nullable String inAnimation) {
		this.inAnimation = inAnimation;
	}

	public final void setOutDuration(int outDuration) {
		this.outDuration = outDuration;
	}

	public final void setOutAnimation(@Nullable String outAnimation) {
		this.outAnimation = outAnimation;
	}

	public final void setAnimationDuration(int animationDuration) {
		this.animationDuration = animationDuration;
	}
}
