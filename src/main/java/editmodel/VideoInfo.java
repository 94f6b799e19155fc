package editmodel;

/**
 * Basic facts of a video file: size in pixels and duration in milliseconds.
 */
public class VideoInfo {
	public int width;
	public int height;
	public int duration;

	public VideoInfo() {
	}

	public VideoInfo(int width, int height, int duration) {
		this.width = width;
		this.height = height;
		this.duration = duration;
	}
}
