/*
 * Holds a position and a duration, both starting at 0.
 */
package editmodel;

public class PositionDuration {
	public int duration;
	public int position;

	public PositionDuration() {
		position = 0;
		duration = 0;
	}

	public int getDuration() {
		return duration;
	}

	public int getPosition() {
		return position;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Formats as position=X;duration=Y, for example position=500;duration=2000 when position is
	 * 500 and duration is 2000.
	 */
	@Override
	public String toString() {
		return (new StringBuffer()).append("position=").append(this.position).append(";duration=").append(this.duration).toString();
	}
}
