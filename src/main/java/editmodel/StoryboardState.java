/*
 * Holds a ready flag and a duration value as public fields.
 */
package editmodel;

import jallarix.engine.storyboard.QStoryboard;

public class StoryboardState {
	public boolean ready;
	public long duration;
	public StoryboardState(QStoryboard storyboard) {

	}
}
