/*
 * Collects string constants: the access mode strings r, w, wa, rw and rwt, and the media category
 * names audio, image, video and download, with one shared INSTANCE; the class holds no state.
 */
package app.storage2;

import org.jetbrains.annotations.NotNull;

public final class MediaTypes {
	@NotNull
	public static final String READ_MODE = "r";
	@NotNull
	public static final String WRITE_MODE = "w";
	@NotNull
	public static final String WRITE_APPEND = "wa";
	@NotNull
	public static final String READ_WRITE = "rw";
	@NotNull
	public static final String READ_WRITE_TRUNCATE = "rwt";
	@NotNull
	public static final String AUDIO = "audio";
	@NotNull
	public static final String IMAGE = "image";
	@NotNull
	public static final String VIDEO = "video";
	@NotNull
	public static final String DOWNLOAD = "download";
	@NotNull
	public static final MediaTypes INSTANCE = new MediaTypes();
}
