/*
 * Holds a canvas's preview, crop, display and output rectangles, its source and output sizes, an
 * offset and an enabled switch, all as public fields with plain getters and setters and no checks
 * between them.
 */
package editmodel;

import android.graphics.Point;
import android.graphics.Rect;

import com.dordeno.mobile.engine.entity.VeMSize;

public class CanvasLayout {
	/**
	 * Every object field starts null, so code that reads this layout must handle geometry that was
	 * never set.
	 */
	public Rect previewRect = null;
	public Rect cropRect;
	public VeMSize sourceSize = null;
	public VeMSize outputSize = null;
	public Point offset = null;
	public Rect displayRect = null;
	public Rect outputRect = null;
	public boolean enabled = false;

	/**
	 * Getters return the stored reference, not a copy, so changing a returned Rect changes this
	 * layout too.
	 */
	public Rect getCropRect() {
		return cropRect;
	}

	public Rect getDisplayRect() {
		return displayRect;
	}

	public Rect getPreviewRect() {
		return previewRect;
	}

	public VeMSize getSourceSize() {
		return sourceSize;
	}

	public Point getOffset() {
		return offset;
	}

	public Rect getOutputRect() {
		return outputRect;
	}

	public VeMSize getOutputSize() {
		return outputSize;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
	}

	public void setDisplayRect(Rect displayRect) {
		this.displayRect = displayRect;
	}

	public void setPreviewRect(Rect previewRect) {
		this.previewRect = previewRect;
	}

	public void setSourceSize(VeMSize sourceSize) {
		this.sourceSize = sourceSize;
	}

	public void setOffset(Point offset) {
		this.offset = offset;
	}

	public void setOutputRect(Rect outputRect) {
		this.outputRect = outputRect;
	}

	public void setOutputSize(VeMSize outputSize) {
		this.outputSize = outputSize;
	}
}
