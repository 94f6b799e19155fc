/*
 * A range from start to end in the file at path, with a position and a name.
 */
package editmodel;

import app.media3.FileSystemUtils;

public class TimeRange {
	public int start;
	public int end;
	public String path;
	public int position;
	public String name;

	/**
	 * Negative spans clamp to 0: start 100 and end 40 give 0.
	 */
	public int getLength() {
		int len = end - start;
		return len < 0 ? 0 : len;
	}

	/**
	 * Strict about the range, so end equal to start fails, while position may equal either bound.
	 */
	public boolean isPositionValid() {
		// check file validity
		if (FileSystemUtils.isValidFile(path)) {
			// check range validity
			if (end > start) {
				// check position validity
				if (position >= start && position <= end) {
					return true;
				}
			}
		}
		return false;
	}
}
