/*
 * Holds one clip's placement: a rectangle, rotation and z-order set by the constructor, plus left,
 * top and width, which stay 0 until their setters run.
 */
package editmodel;

import android.graphics.Rect;

public class ClipLayout {
	public Rect rect;
	public int rotation;
	public int width;
	public int left;
	public int zOrder;
	public int top;

	/**
	 * Stores the given Rect reference itself, so later changes to that Rect show up here.
	 */
	public ClipLayout(Rect rect, int rotation, int zOrder) {
		this.rect = rect;
		this.rotation = rotation;
		this.zOrder = zOrder;
	}

	public int getZOrder() {
		return zOrder;
	}

	public Rect getRect() {
		return rect;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public int getWidth() {
		return width;
	}

	public int getRotation() {
		return rotation;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
