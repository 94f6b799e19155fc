package project.util;

import org.jetbrains.annotations.NotNull;

public final class TimeHolder {

	/**
	 * Static, so the instance getter and setter share one value across threads.
	 */
	public static volatile long lastTime = 0L;

	@NotNull
	public static final TimeHolder INSTANCE = new TimeHolder();

	public final long getLastTime() {
		return lastTime;
	}

	public final void setLastTime(long l) {
		lastTime = l;
	}
}
