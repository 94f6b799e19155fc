// Stand-in for the native video engine's jallarix.engine.storyboard.QStoryboard (the engine library is not available here): an in-memory storyboard (clips, properties) saved to a project file
package jallarix.engine.storyboard;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QSessionState;
import jallarix.engine.base.StandInStore;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QTransition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QStoryboard extends jallarix.engine.base.QSession implements Serializable {
    /** Property of a clip that holds its transition to the next one. */
    public static final int PROP_CLIP_TRANSITION = 12294;
    /** Status that ends a session (load, save, theme). */
    public static final int SESSION_DONE = 4;
    private transient QEngine engine;
    private transient IQSessionStateListener listener;
    private transient IQThemeOperationListener themeOperationListener;
    private Map<Integer, Object> props = new HashMap<>();
    private List<QClip> clips = new ArrayList<>();
    private QClip dataClip;
    private QClip stuffClip;
    private QProjectData projectData;

    public int init(QEngine engine, IQSessionStateListener listener) {
        if (engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.engine = engine;
        this.listener = listener;
        dataClip = new QClip();
        dataClip.init(engine, new QMediaSource(0, false, null));
        return 0;
    }

    public int unInit() {
        clips.clear();
        return 0;
    }

    public QEngine getEngine() {
        return engine;
    }

    public int setProperty(int id, Object value) {
        props.put(id, value);
        return 0;
    }

    public Object getProperty(int id) {
        return props.get(id);
    }

    public QClip getDataClip() {
        return dataClip;
    }

    public QClip getStuffClip() {
        return stuffClip;
    }

    public int getClipCount() {
        return clips.size();
    }

    public QClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public int insertClip(QClip clip, int index) {
        if (clip == null || index < 0 || index > clips.size()) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        clips.add(index, clip);
        return 0;
    }

    public int removeClip(QClip clip) {
        return clips.remove(clip) ? 0 : StandInStore.ERR_INVALID_PARAM;
    }

    public int removeAllClip() {
        clips.clear();
        return 0;
    }

    public int moveClip(QClip clip, int index) {
        if (!clips.remove(clip)) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        clips.add(Math.max(0, Math.min(index, clips.size())), clip);
        return 0;
    }

    private int transitionDuration(int index) {
        if (index < 0 || index >= clips.size() - 1) {
            return 0;
        }
        Object transition = clips.get(index).getProperty(PROP_CLIP_TRANSITION);
        return transition instanceof QTransition ? ((QTransition) transition).getDuration() : 0;
    }

    /** Clips follow each other; a transition overlaps the next clip by its duration. */
    public QRange getClipTimeRange(int index) {
        if (index < 0 || index >= clips.size()) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += clips.get(i).getPlayDuration() - transitionDuration(i);
        }
        return new QRange(start, clips.get(index).getPlayDuration());
    }

    public QRange getTransitionTimeRange(int index) {
        QRange range = getClipTimeRange(index);
        if (range == null) {
            return null;
        }
        int duration = transitionDuration(index);
        return new QRange(range.get(0) + range.get(1) - duration, duration);
    }

    public int getDuration() {
        int duration = 0;
        for (int i = 0; i < clips.size(); i++) {
            duration += clips.get(i).getPlayDuration() - transitionDuration(i);
        }
        return duration;
    }

    public QClipPosition GetClipPositionByTime(int time) {
        QClipPosition position = new QClipPosition();
        for (int i = 0; i < clips.size(); i++) {
            QRange range = getClipTimeRange(i);
            if (time < range.get(0) + range.get(1) || i == clips.size() - 1) {
                position.clipID = i;
                position.position = Math.max(0, time - range.get(0));
                return position;
            }
        }
        return position;
    }

    public QClipPosition[] GetClipPositionArrayByTime(int time) {
        List<QClipPosition> positions = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            QRange range = getClipTimeRange(i);
            if (time >= range.get(0) && time < range.get(0) + range.get(1)) {
                QClipPosition position = new QClipPosition();
                position.clipID = i;
                position.position = time - range.get(0);
                positions.add(position);
            }
        }
        return positions.toArray(new QClipPosition[0]);
    }

    public QClipPosition GetClipPositionByIndex(int index) {
        QClipPosition position = new QClipPosition();
        position.clipID = index;
        return position;
    }

    public int GetIndexByClipPosition(QClipPosition position) {
        return position == null ? -1 : (int) position.clipID;
    }

    public int GetTimeByClipPosition(QClipPosition position) {
        QRange range = position == null ? null : getClipTimeRange((int) position.clipID);
        return range == null ? 0 : range.get(0) + position.position;
    }

    /** Copies this storyboard (properties, clips, effects) into the target. */
    public int duplicate(QStoryboard target) {
        if (target == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        QStoryboard copy = StandInStore.copy(this);
        target.take(copy);
        if (target.engine == null) {
            target.engine = engine;
        }
        target.attach();
        return 0;
    }

    private void take(QStoryboard other) {
        props = other.props;
        clips = other.clips;
        dataClip = other.dataClip;
        stuffClip = other.stuffClip;
        projectData = other.projectData;
    }

    private void attach() {
        for (QClip clip : clips) {
            clip.attach(engine);
        }
        if (dataClip != null) {
            dataClip.attach(engine);
        }
    }

    public int saveProject(String path, IQSessionStateListener listener) {
        if (path == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        if (projectData == null) {
            projectData = new QProjectData();
        }
        int ret = StandInStore.save(this, path);
        report(listener, ret);
        return 0;
    }

    public int loadProject(String path, IQSessionStateListener listener) {
        if (path == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        Object loaded = StandInStore.load(path);
        if (loaded instanceof QStoryboard) {
            take((QStoryboard) loaded);
            attach();
            report(listener, 0);
        } else {
            report(listener, StandInStore.ERR_FILE_NOT_FOUND);
        }
        return 0;
    }

    public int loadProjectData(String path, IQSessionStateListener listener) {
        if (path == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        Object loaded = StandInStore.load(path);
        if (loaded instanceof QStoryboard) {
            projectData = ((QStoryboard) loaded).projectData;
            if (projectData == null) {
                projectData = new QProjectData();
            }
            report(listener, 0);
        } else {
            report(listener, StandInStore.ERR_FILE_NOT_FOUND);
        }
        return 0;
    }

    public QProjectData fetchProjectData() {
        return projectData == null ? new QProjectData() : projectData;
    }

    /**
     * A theme is applied by its path: the storyboard keeps the theme's id (property 16394, where
     * the app reads it); nothing is rendered.
     */
    public int applyTheme(String themePath, IQSessionStateListener listener) {
        if (themePath == null || engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        props.put(16394, engine.GetTemplateID(themePath));
        report(listener, 0);
        return 0;
    }

    public int setThemeOperationListener(IQThemeOperationListener listener) {
        this.themeOperationListener = listener;
        return 0;
    }

    /** The session ends on a worker thread, as the engine reports it, a moment after the call. */
    private static void report(IQSessionStateListener listener, int errorCode) {
        if (listener == null) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            listener.onSessionStatus(new QSessionState(SESSION_DONE, errorCode, 0, 0));
        }, "QStoryboardSession");
        thread.start();
    }
}
