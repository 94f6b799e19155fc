// Stand-in for the native video engine's jallarix.engine.clip.QSceneClip (the engine library is not available here): a scene clip whose elements are storyboards
package jallarix.engine.clip;

import jallarix.engine.QEngine;
import jallarix.engine.base.StandInStore;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

import java.util.ArrayList;
import java.util.List;

public class QSceneClip extends QClip {
    private long sceneTemplate;
    private QSize sceneSize;
    private int sceneDuration;
    private List<QStoryboard> elements = new ArrayList<>();

    public int init(QEngine engine, long duration, QSize size) {
        if (engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.engine = engine;
        this.sceneDuration = (int) duration;
        this.realDuration = (int) duration;
        this.sceneSize = size;
        props.put(PROP_SRC_RANGE, new jallarix.engine.base.QRange(0, realDuration));
        return 0;
    }

    public int setSceneTemplate(long templateId, QSize size) {
        sceneTemplate = templateId;
        sceneSize = size;
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    /** Sets the element's storyboard (a copy); the list grows to the index. */
    public int setElementSource(int index, QStoryboard storyboard) {
        if (index < 0 || storyboard == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        while (elements.size() <= index) {
            elements.add(null);
        }
        QStoryboard copy = new QStoryboard();
        copy.init(engine, null);
        storyboard.duplicate(copy);
        elements.set(index, copy);
        return 0;
    }

    /** Copies the element's storyboard into the target. */
    public int getElementSource(int index, QStoryboard target) {
        if (index < 0 || index >= elements.size() || elements.get(index) == null || target == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        return elements.get(index).duplicate(target);
    }

    public int swapElementSource(int first, int second) {
        if (first < 0 || second < 0 || first >= elements.size() || second >= elements.size()) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        QStoryboard tmp = elements.get(first);
        elements.set(first, elements.get(second));
        elements.set(second, tmp);
        return 0;
    }

    public QRect getElementRegion(int index) {
        return new QRect(0, 0, 10000, 10000);
    }

    public int getElementSourceAlignment(int index) {
        return 0;
    }

    public QPoint getElementTipsLocation(int index) {
        return new QPoint(5000, 5000);
    }
}
