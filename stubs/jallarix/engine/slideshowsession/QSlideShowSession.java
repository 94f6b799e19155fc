// Stand-in for the native video engine's jallarix.engine.slideshowsession.QSlideShowSession (the engine library is not available here): a slideshow session over an in-memory storyboard
package jallarix.engine.slideshowsession;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.StandInStore;
import jallarix.engine.clip.QFade;
import jallarix.engine.storyboard.QStoryboard;

import java.util.HashMap;
import java.util.Map;

/** A slideshow session over a storyboard: saved and loaded as that storyboard's project file. */
public class QSlideShowSession {
    private QStoryboard storyboard;
    private final Map<Integer, Object> props = new HashMap<>();

    public int init(QEngine engine, IQSessionStateListener listener) {
        if (engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        storyboard = new QStoryboard();
        return storyboard.init(engine, listener);
    }

    public int unInit() {
        if (storyboard != null) {
            storyboard.unInit();
            storyboard = null;
        }
        return 0;
    }

    public QStoryboard GetStoryboard() {
        return storyboard;
    }

    public int setProperty(int id, Object value) {
        props.put(id, value);
        return 0;
    }

    public int LoadStoryboard(String path, IQSessionStateListener listener) {
        return storyboard == null ? StandInStore.ERR_INVALID_STATE : storyboard.loadProject(path, listener);
    }

    /** The session's storyboard is also kept beside the project file, as name_storyboard.prj. */
    public int SaveStoryboard(String path, IQSessionStateListener listener) {
        if (storyboard == null) {
            return StandInStore.ERR_INVALID_STATE;
        }
        StandInStore.save(storyboard, path.replace(".prj", "_storyboard.prj"));
        return storyboard.saveProject(path, listener);
    }
}
