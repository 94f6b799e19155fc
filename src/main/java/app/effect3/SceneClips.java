/*
 * Fetches the storyboard clip at an index through StoryboardClips.getClip and, when it is a
 * QSceneClip, returns a duplicated QSceneClip; anything else, or a failed duplicate, gives null.
 */
package app.effect3;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

public class SceneClips {
    public static QSceneClip getSceneClip(QStoryboard mMvStoryboard, int clipIndex) {
        QClip clip = StoryboardClips.getClip(mMvStoryboard, clipIndex);
        // instanceof is false for null, so an out-of-range index that makes getClip return null
        // also ends here with null.
        if (!(clip instanceof QSceneClip)) {
            return null;
        }
        QSceneClip qSceneClip = new QSceneClip();
        // A nonzero duplicate code means failure; the freshly created clip is released with unInit
        // before null is returned.
        if (clip.duplicate(qSceneClip) != 0) {
            qSceneClip.unInit();
            return null;
        }
        return qSceneClip;
    }
}
