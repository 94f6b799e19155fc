// Stand-in for the native video engine's jallarix.engine.clip.QEffect (the engine library is not available here): an in-memory effect with properties, sub-items and keyframes
package jallarix.engine.clip;

import jallarix.engine.QEngine;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.StandInStore;
import jallarix.engine.base.QTransformInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QEffect implements Serializable {
    private transient QEngine engine;
    private int trackType;
    private int groupMode;
    private int groupId;
    private float layer;
    private boolean themePath;
    private Map<Integer, Object> props = new HashMap<>();
    private Map<Integer, QStyle.QEffectPropertyData> propData = new HashMap<>();
    private Map<Long, QEffect> subItems = new HashMap<>();
    private Map<Long, QEffectSubItemSource> subItemSources = new HashMap<>();
    private Map<Integer, QEffectGroupData> groupData = new HashMap<>();
    private Map<Integer, Integer> textAttachDurations = new HashMap<>();
    private Map<Integer, Long> textAttachIds = new HashMap<>();
    private Map<Integer, QEffectTextAttachFileInfo> textAttachFiles = new HashMap<>();
    private Map<String, QKeyFrameUniformData> uniformKeyframes = new HashMap<>();
    private Map<Integer, QKeyFrameCommonData> commonKeyframes = new HashMap<>();
    private List<QEffect> effects = new ArrayList<>();
    private List<Object> paintLines = new ArrayList<>();
    private int paintUndone;
    String uuid = java.util.UUID.randomUUID().toString();
    private boolean destroyed;

    public int create(QEngine engine, int trackType, int groupMode, int groupId, float layer) {
        return create(engine, trackType, groupMode, groupId, layer, false);
    }

    public int create(QEngine engine, int trackType, int groupMode, int groupId, float layer, boolean themePath) {
        if (engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.engine = engine;
        this.trackType = trackType;
        this.groupMode = groupMode;
        this.groupId = groupId;
        this.layer = layer;
        this.themePath = themePath;
        return 0;
    }

    public int destory() {
        destroyed = true;
        return 0;
    }

    int getGroupMode() {
        return groupMode;
    }

    int getGroupId() {
        return groupId;
    }

    public float getLayer() {
        return layer;
    }

    public int setProperty(int id, Object value) {
        if (destroyed) {
            return StandInStore.ERR_INVALID_STATE;
        }
        props.put(id, value);
        if (id == 4129 && value instanceof QStyle.QEffectPropertyData) {
            // The value of one of the template's properties.
            QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
            data.mID = ((QStyle.QEffectPropertyData) value).mID;
            data.mValue = ((QStyle.QEffectPropertyData) value).mValue;
            setEffectPropData(data);
        }
        return 0;
    }

    /**
     * Property 4316 is the effect's uuid; the noise-removal flag 4360 is off until set, and the
     * effect's level 4164 is full (1) until set.
     */
    public Object getProperty(int id) {
        if (id == 4360 && !props.containsKey(id)) {
            return Boolean.FALSE;
        }
        if (id == 4164 && !props.containsKey(id)) {
            return 1f;
        }
        return id == 4316 ? uuid : props.get(id);
    }

    /** A property that was never set has its template's value. */
    public QStyle.QEffectPropertyData getEffectPropData(int id) {
        QStyle.QEffectPropertyData data = propData.get(id);
        Object path = props.get(4103);
        if (data != null || !(path instanceof String) || !((String) path).matches(".*/0x\\p{XDigit}{16}\\.xyt")) {
            return data;
        }
        String name = ((String) path).substring(((String) path).lastIndexOf('/') + 3, ((String) path).length() - 4);
        for (QStyle.QEffectPropertyInfo info : QStyle.getIEPropertyInfo(engine, Long.parseUnsignedLong(name, 16))) {
            if (info.id == id) {
                data = new QStyle.QEffectPropertyData();
                data.mID = id;
                data.mValue = info.cur_value;
            }
        }
        return data;
    }

    public int setEffectPropData(QStyle.QEffectPropertyData data) {
        propData.put(data.mID, data);
        return 0;
    }

    /**
     * A template's sub-item type is its id's third byte, as the callers look the sub-items up: 4
     * for the masks (0x4B0000000004000N), 15 for 0x4B000000000F000B.
     */
    public static int getSubItemType(long templateId) {
        return (int) ((templateId >> 16) & 0xff);
    }

    /** A sub-item's key: its type in the high word, its index in the low one. */
    private static long subKey(int type, int index) {
        return ((long) type << 32) | (index & 0xffffffffL);
    }

    public int setSubItemSource(QEffectSubItemSource source) {
        QEffect sub = new QEffect();
        sub.create(engine, trackType, groupMode, groupId, source.m_fLayerID);
        sub.setProperty(4104, source.m_mediaSource);
        subItems.put(subKey(source.m_nEffctSubType, 0), sub);
        subItemSources.put(subKey(source.m_nEffctSubType, 0), source);
        return 0;
    }

    public QEffect getSubItemEffect(int type, float layer) {
        return subItems.get(subKey(type, 0));
    }

    public QEffect getSubItemEffect(int type, int index) {
        return subItems.get(subKey(type, index));
    }

    public QEffectSubItemSource getSubItemSource(int type, float layer) {
        return subItemSources.get(subKey(type, 0));
    }

    /** The sub-item sources in their order. */
    public QEffectSubItemSource[] getSubItemSourceList() {
        return subItemSources.values().toArray(new QEffectSubItemSource[0]);
    }

    /** The stand-in keeps one source per type, so there is no order to change. */
    public int moveSubItemSourceFromIndex(QEffect subItem, int index) {
        return subItems.containsValue(subItem) ? 0 : StandInStore.ERR_INVALID_PARAM;
    }

    public int destorySubItemEffect(int type, float layer) {
        subItems.remove(subKey(type, 0));
        subItemSources.remove(subKey(type, 0));
        return 0;
    }

    public QEffectGroupData getEffectGroupData(int type) {
        QEffectGroupData data = groupData.get(type);
        if (data == null) {
            data = new QEffectGroupData();
            data.nGroupID = type;
        }
        return data;
    }

    public int setEffectGroupData(int type, QEffectGroupData data) {
        groupData.put(type, data);
        return 0;
    }

    public int getTextAttachDuration(int type) {
        Integer duration = textAttachDurations.get(type);
        return duration == null ? 0 : duration;
    }

    public int setTextAttachDuration(int type, int duration) {
        textAttachDurations.put(type, duration);
        return 0;
    }

    public int setTextAttachDuration(int type, int duration, int index) {
        return setTextAttachDuration(type, duration);
    }

    public long getTextAttachID(int type) {
        Long id = textAttachIds.get(type);
        return id == null ? 0L : id;
    }

    /** For one bubble of a text: the stand-in keeps one attachment per type for all bubbles. */
    public int setTextAttachID(int type, long id, int index) {
        return setTextAttachID(type, id);
    }

    public int setTextAttachID(int type, long id) {
        textAttachIds.put(type, id);
        return 0;
    }

    public int setTextAttachID(int type, int id, int index) {
        return setTextAttachID(type, (long) id, index);
    }

    public QEffectTextAttachFileInfo getTextAttachFileInfo(int type) {
        return textAttachFiles.get(type);
    }

    /** Text animation files are not parsed here: the info keeps its values. */
    public static int getTextAttachFileInfo(String path, QEffectTextAttachFileInfo info) {
        return path != null && new java.io.File(path).isFile() ? 0 : StandInStore.ERR_FILE_NOT_FOUND;
    }

    public static int getTextAttachFileInfoById(long id, QEffectTextAttachFileInfo info) {
        return StandInStore.ERR_FILE_NOT_FOUND;
    }

    public int setExternalSource(int index, QEffectExternalSource source) {
        props.put(-1000 - index, source);
        return 0;
    }

    public int getExternalSource(int index, QEffectExternalSource source) {
        Object value = props.get(-1000 - index);
        if (!(value instanceof QEffectExternalSource) || source == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        QEffectExternalSource stored = (QEffectExternalSource) value;
        source.mSource = stored.mSource;
        source.mSrcRange = stored.mSrcRange;
        source.mDstRange = stored.mDstRange;
        source.mDataRange = stored.mDataRange;
        return 0;
    }

    /** Child effects of a group (box) effect, in order. */
    public QEffect getEffectByIndex(int index) {
        return index >= 0 && index < effects.size() ? effects.get(index) : null;
    }

    public int insertEffect(QEffect effect, int index) {
        if (effect == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        effects.add(Math.max(0, Math.min(index, effects.size())), effect);
        return 0;
    }

    public int deleteEffect(QEffect effect) {
        return effects.remove(effect) ? 0 : StandInStore.ERR_INVALID_PARAM;
    }

    public int moveEffect(QEffect effect, int index) {
        if (!effects.remove(effect)) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        return insertEffect(effect, index);
    }

    public QEffect getEffectByUuid(String id) {
        for (QEffect effect : effects) {
            if (effect.uuid.equals(id)) {
                return effect;
            }
        }
        return null;
    }

    /** Copies the other effect's properties of the given part (the stand-in copies them all). */
    public int copyPartFormEffect(QEffect from, int part) {
        if (from == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        props.putAll(from.props);
        return 0;
    }

    /** Layer painting: the lines drawn, with undo and redo. */
    public int startLayerPaintLine(jallarix.engine.base.QDrawLayerPaintPen pen) {
        while (paintUndone > 0) {
            paintLines.remove(paintLines.size() - 1);
            paintUndone--;
        }
        paintLines.add(new ArrayList<Object>(java.util.Collections.singletonList(pen)));
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int appendLayerLinePoint(jallarix.basedef.QPointFloat point) {
        if (paintLines.isEmpty()) {
            return StandInStore.ERR_INVALID_STATE;
        }
        ((List<Object>) paintLines.get(paintLines.size() - 1)).add(point);
        return 0;
    }

    public int endLayerPaintLine() {
        return paintLines.isEmpty() ? StandInStore.ERR_INVALID_STATE : 0;
    }

    public int layerPaintUndo() {
        if (paintUndone >= paintLines.size()) {
            return StandInStore.ERR_INVALID_STATE;
        }
        paintUndone++;
        return 0;
    }

    public int layerPaintRedo() {
        if (paintUndone == 0) {
            return StandInStore.ERR_INVALID_STATE;
        }
        paintUndone--;
        return 0;
    }

    public int LayerPaintClear() {
        paintLines.clear();
        paintUndone = 0;
        return 0;
    }

    public QTransformInfo get3DTransformInfo() {
        Object info = props.get(4127);
        return info instanceof QTransformInfo ? (QTransformInfo) info : new QTransformInfo();
    }

    public int set3DTransformInfo(QTransformInfo info) {
        props.put(4127, info);
        return 0;
    }

    public QTransformInfo getKeyFrame3DTransformInfo(int time) {
        QKeyFrameTransformData.Value value = getKeyframeTransformValue(time);
        if (value == null) {
            return get3DTransformInfo();
        }
        QTransformInfo info = new QTransformInfo();
        info.mShiftX = value.x;
        info.mShiftY = value.y;
        info.mScaleX = value.widthRatio;
        info.mScaleY = value.heightRatio;
        info.mAngleZ = value.rotation;
        return info;
    }

    /** The keyframe before or at the time (the first one before all of them). */
    public QKeyFrameTransformData.Value getKeyframeTransformValue(int time) {
        Object data = props.get(QKeyFrameTransformData.PROP_ID);
        if (!(data instanceof QKeyFrameTransformData)) {
            return null;
        }
        QKeyFrameTransformData.Value[] values = ((QKeyFrameTransformData) data).values;
        if (values == null || values.length == 0) {
            return null;
        }
        QKeyFrameTransformData.Value found = values[0];
        for (QKeyFrameTransformData.Value value : values) {
            if (value.ts <= time) {
                found = value;
            }
        }
        return found;
    }

    /** Common keyframe tracks by name (0-2 scale, 3-5 position, 6-8 rotation, 9-11 anchor). */
    public QKeyFrameCommonData getKeyFrameCommonData(int name) {
        return commonKeyframes.get(name);
    }

    public int setKeyFrameCommonData(QKeyFrameCommonData data) {
        if (data == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        commonKeyframes.put(data.name, data);
        return 0;
    }

    /** Null while the effect holds no common keyframes. */
    public QKeyFrameCommonData[] getKeyFrameCommonDataList() {
        return commonKeyframes.isEmpty() ? null : commonKeyframes.values().toArray(new QKeyFrameCommonData[0]);
    }

    /** Puts the value in its track, replacing the one at the same time, keeping time order. */
    public int insertOrReplaceKeyFrameCommonValue(int name, QKeyFrameCommonData.Value value) {
        if (value == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        QKeyFrameCommonData data = commonKeyframes.get(name);
        if (data == null) {
            data = new QKeyFrameCommonData();
            data.name = name;
            commonKeyframes.put(name, data);
        }
        List<QKeyFrameCommonData.Value> values = new ArrayList<>();
        if (data.values != null) {
            for (QKeyFrameCommonData.Value old : data.values) {
                if (old != null && old.ts != value.ts) {
                    values.add(old);
                }
            }
        }
        int at = 0;
        while (at < values.size() && values.get(at).ts < value.ts) {
            at++;
        }
        values.add(at, value);
        data.values = values.toArray(new QKeyFrameCommonData.Value[0]);
        return 0;
    }

    public QKeyFrameUniformData getKeyframeUnifromData(String name) {
        return uniformKeyframes.get(name);
    }

    public int setKeyframeUnifromData(QKeyFrameUniformData data) {
        uniformKeyframes.put(data.name, data);
        return 0;
    }

    public QKeyFrameUniformData.Value getKeyframeUnifrom(String name, int time) {
        QKeyFrameUniformData data = uniformKeyframes.get(name);
        if (data == null || data.values == null || data.values.length == 0) {
            return null;
        }
        QKeyFrameUniformData.Value found = data.values[0];
        for (QKeyFrameUniformData.Value value : data.values) {
            if (value.ts <= time) {
                found = value;
            }
        }
        return found;
    }

    /** No motion tracker runs here, so no tracked point has a region. */
    public jallarix.utils.QRect getTrackPointRegion(int trackIndex) {
        return null;
    }

    /** A copy with its own properties, sub-items and keyframes. */
    public QEffect duplicate() {
        QEffect copy = StandInStore.copy(this);
        copy.engine = engine;
        return copy;
    }

    void setEngine(QEngine engine) {
        this.engine = engine;
    }

    public static class QEffectSubItemSource implements Serializable {
        public int m_nEffctSubType;
        public int m_nEffectMode;
        public float m_fLayerID;
        public int m_nFrameType;
        public QMediaSource m_mediaSource;
        public jallarix.utils.QRect m_region;
        public QRange m_range;
    }

    public static class QEffectGroupData implements Serializable {
        public int nGroupID;
        public int mValue;
    }

    public static class QEffectExternalSource implements Serializable {
        public QMediaSource mSource;
        public QRange mSrcRange;
        public QRange mDstRange;
        public QRange mDataRange;
    }

    public static class QEffectTextAttachFileInfo implements Serializable {
        public int type;
        public int designTime;
    }

    public static class QGalbeRioParam implements Serializable {
        public int faceCount;
        public QGalbeRioInfo[] galbeRioInfo;
    }

    public static class QGalbeRioInfo implements Serializable {
        public int faceId;
    }
}
