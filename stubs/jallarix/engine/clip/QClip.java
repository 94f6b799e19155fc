// Stand-in for the native video engine's jallarix.engine.clip.QClip (the engine library is not available here): an in-memory clip with properties and effects
package jallarix.engine.clip;

import jallarix.engine.QEngine;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.base.StandInStore;
import jallarix.utils.QBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QClip extends jallarix.engine.base.QSession implements Serializable {
    /** The source range (position and length in the media). */
    public static final int PROP_SRC_RANGE = 12318;
    /** The clip's media source. */
    public static final int PROP_SOURCE = 12290;
    /** The trim range inside the source. */
    public static final int PROP_TRIM_RANGE = 12292;
    protected transient QEngine engine;
    protected QMediaSource source;
    protected int realDuration;
    protected Map<Integer, Object> props = new HashMap<>();
    protected List<QEffect> effects = new ArrayList<>();
    private QEffect audioKeyframeEffect;
    private transient boolean thumbnailManager;

    public int init(QEngine engine, QMediaSource source) {
        if (engine == null || source == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.engine = engine;
        this.source = source;
        if (source.getSource() instanceof String) {
            QVideoInfo info = QUtils.getVideoInfo(engine, (String) source.getSource());
            realDuration = info == null ? 0 : info.get(QVideoInfo.FIELD_DURATION);
        }
        props.put(PROP_SRC_RANGE, new QRange(0, realDuration));
        return 0;
    }

    public int unInit() {
        effects.clear();
        return 0;
    }

    public QEngine getEngine() {
        return engine;
    }

    /** Gives a copied clip (and its effects) the engine again. */
    public void attach(QEngine engine) {
        this.engine = engine;
        for (QEffect effect : effects) {
            effect.setEngine(engine);
        }
    }

    public QMediaSource getSource() {
        return source;
    }

    public int getRealVideoDuration() {
        return realDuration;
    }

    public int setProperty(int id, Object value) {
        props.put(id, value);
        return 0;
    }

    public Object getProperty(int id) {
        if (id == PROP_SRC_RANGE || id == PROP_TRIM_RANGE) {
            // A clip that was never trimmed spans its whole source, and the other way round.
            QRange range = (QRange) props.get(id);
            if (range == null) {
                range = (QRange) props.get(id == PROP_SRC_RANGE ? PROP_TRIM_RANGE : PROP_SRC_RANGE);
            }
            return range == null ? null : new QRange(range.get(0), range.get(1));
        }
        if (id == PROP_SOURCE) {
            return source;
        }
        if ((id == 12340 || id == 12383) && props.get(id) == null) {
            // No split or clear range was set: an empty one.
            return new QRange(0, 0);
        }
        Object value = props.get(id);
        return value != null ? value : DEFAULTS.get(id);
    }

    /**
     * What the engine answers for a clip property that was never set: type 12289 (0, a video
     * clip), 12313 and 12384 (0), rotation 12315 (0), flags 12342 (0), the trimmed mark 12339 and
     * 12361 (false), the loop flag 12349 (on), speed 12293 (1).
     */
    private static final Map<Integer, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put(12289, 0);
        DEFAULTS.put(12313, 0);
        DEFAULTS.put(12315, 0);
        DEFAULTS.put(12342, 0);
        DEFAULTS.put(12384, 0);
        DEFAULTS.put(12339, Boolean.FALSE);
        DEFAULTS.put(12361, Boolean.FALSE);
        DEFAULTS.put(12349, Boolean.TRUE);
        DEFAULTS.put(12293, 1f);
    }

    /** The time the clip takes in the storyboard: its trim range, else its source range, at its speed. */
    public int getPlayDuration() {
        QRange range = (QRange) props.get(PROP_TRIM_RANGE);
        if (range == null) {
            range = (QRange) props.get(PROP_SRC_RANGE);
        }
        if (range == null) {
            return QUtils.convertPosition(realDuration, speed(), false);
        }
        return QUtils.convertPosition(range.get(1) < 0 ? Math.max(0, realDuration - range.get(0)) : range.get(1), speed(), false);
    }

    /** The constant speed (12293): source time = timeline time * speed. */
    private float speed() {
        Object speed = getProperty(12293);
        return speed instanceof Number ? ((Number) speed).floatValue() : 1f;
    }

    /** Speed at a time of the clip: the speed property (4115), 1 when unset. */
    public float getCurveScaleByTime(int time) {
        Object speed = props.get(4115);
        return speed instanceof Number ? ((Number) speed).floatValue() : 1f;
    }

    /** Replaces the source, keeping effects; the ranges become the source and trim ranges. */
    public int replaceWithSrc(QMediaSource source, QRange srcRange, QRange trimRange) {
        if (source == null || srcRange == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.source = source;
        props.put(PROP_SRC_RANGE, new QRange(srcRange));
        if (trimRange != null) {
            props.put(PROP_TRIM_RANGE, new QRange(trimRange));
        }
        return 0;
    }

    /** Maps a range between timeline and source time at the clip's constant speed. */
    public QRange getCurveRange(QRange range, boolean toSource) {
        float speed = speed();
        return new QRange(QUtils.convertPosition(range.get(0), speed, toSource), QUtils.convertPosition(range.get(1), speed, toSource));
    }

    public int insertEffect(QEffect effect) {
        if (effect == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        effects.add(effect);
        return 0;
    }

    public int removeEffect(QEffect effect) {
        return effects.remove(effect) ? 0 : StandInStore.ERR_INVALID_PARAM;
    }

    public int moveEffect(QEffect effect, int index) {
        if (!effects.remove(effect)) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        effects.add(Math.max(0, Math.min(index, effects.size())), effect);
        return 0;
    }

    public QEffect getEffectByUuid(String id) {
        for (QEffect effect : effects) {
            if (effect.uuid.equals(id)) {
                return effect;
            }
        }
        return null;
    }

    /** Effects are looked up by the group mode they were created with, as the callers pass it. */
    public int getEffectCountByGroup(int groupMode, int groupId) {
        int count = 0;
        for (QEffect effect : effects) {
            if (effect.getGroupMode() == groupMode && effect.getGroupId() == groupId) {
                count++;
            }
        }
        return count;
    }

    public QEffect getEffectByGroup(int groupMode, int groupId, int index) {
        int i = 0;
        for (QEffect effect : effects) {
            if (effect.getGroupMode() == groupMode && effect.getGroupId() == groupId && i++ == index) {
                return effect;
            }
        }
        return null;
    }

    public int getEffectCount() {
        return effects.size();
    }

    public QEffect getEffect(int index) {
        return index >= 0 && index < effects.size() ? effects.get(index) : null;
    }

    public QEffect getAudioKeyframeEffect() {
        if (audioKeyframeEffect == null) {
            audioKeyframeEffect = new QEffect();
            audioKeyframeEffect.create(engine, 3, 0, -100, 0f);
        }
        return audioKeyframeEffect;
    }

    /** Copies this clip (properties, effects) into the target. */
    public int duplicate(QClip target) {
        if (target == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        QClip copy = StandInStore.copy(this);
        target.source = copy.source;
        target.realDuration = copy.realDuration;
        target.props = copy.props;
        target.effects = copy.effects;
        target.audioKeyframeEffect = copy.audioKeyframeEffect;
        target.attach(engine);
        return 0;
    }

    public int createThumbnailManager(int width, int height, int colorSpace, boolean keyFrame, boolean fastMode) {
        thumbnailManager = true;
        return 0;
    }

    public int createThumbnailManager(int width, int height, int colorSpace, boolean fastMode) {
        return createThumbnailManager(width, height, colorSpace, false, fastMode);
    }

    public int destroyThumbnailManager() {
        thumbnailManager = false;
        return 0;
    }

    /** No frames are decoded here: the bitmap is left as it is. */
    public int getThumbnail(QBitmap bitmap, int time, boolean keyFrame) {
        return thumbnailManager ? StandInStore.ERR_NOT_SUPPORTED : StandInStore.ERR_INVALID_STATE;
    }

    public int getKeyframe(QBitmap bitmap, int time, boolean thumbnailKeyFrame, int mode) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public static class QCurveSpeedPoints implements Serializable {
        public jallarix.utils.QPoint[] points;
        public int iMaxScale;
    }

    public static class QCamExportedEffectData implements Serializable {
        public long mlTemplateID;
    }
}
