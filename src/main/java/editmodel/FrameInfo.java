/*
 * Plain record of one frame's index, count, rate, timestamp and uri.
 */
package editmodel;

public class FrameInfo {
	public int frameRate;
	public long timestamp;
	public int frameIndex;
	public String uri;
	public int frameCount;
}
