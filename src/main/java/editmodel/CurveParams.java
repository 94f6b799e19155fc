/*
 * Holds curve settings: an int point array, x and y scale factors, and a sample count that starts
 * at 10.
 */
package editmodel;

import androidx.annotation.NonNull;

public class CurveParams implements Cloneable {
	public float scaleX;
	public int[] points;
	public float scaleY;
	public int sampleCount = 10;

	public int[] getPoints() {
		return points;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	/**
	 * Object.clone copies only the array reference, so a clone and its original share one points
	 * array.
	 */
	@Override
	@NonNull
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public void setPoints(int[] points) {
		this.points = points;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
}
