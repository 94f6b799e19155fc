// Stand-in for the native video engine's jallarix.engine.cover.QCover (the engine library is not available here): a cover clip without titles
package jallarix.engine.cover;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QUserData;

/** A cover clip; its titles come from the cover template, which is not parsed here: none. */
public class QCover extends QClip {
    public int getTitleCount() {
        return 0;
    }

    public jallarix.engine.base.QBubbleTextSource getTitle(int index) {
        return null;
    }

    /** There are no titles, so every index is out of range. */
    public int setTitle(int index, jallarix.engine.base.QBubbleTextSource source) {
        return index >= 0 && index < getTitleCount() ? 0 : jallarix.engine.base.StandInStore.ERR_INVALID_PARAM;
    }

    public QTitleInfo getTitleDefaultInfo(int index, int languageId) {
        return null;
    }

    public QEffect getTitleEffect(int index) {
        return null;
    }

    public QUserData getTitleUserData(int index) {
        return null;
    }
}
