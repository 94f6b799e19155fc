/*
 * Pairs an integer index with a bounds Rect, both public fields.
 */
package editmodel;

import android.graphics.Rect;

public class ClipBounds {
	public int index;
	public Rect bounds;
}
