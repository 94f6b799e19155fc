// Stand-in for the native video engine's jallarix.engine.storyboard.QThemeOperation (the engine library is not available here): an operation that a theme asks for
package jallarix.engine.storyboard;

public class QThemeOperation {
    public static final int TYPE_ADD_EFFECT = 1;
    public static final int TYPE_REMOVE_EFFECT = 2;
    public static final int TYPE_ADD_TRANSITION = 3;
    public static final int TYPE_REMOVE_TRANSITION = 4;
    public static final int TYPE_ADD_COVER = 5;
    public static final int TYPE_REMOVE_COVER = 6;
    public static final int TYPE_ADD_TEXT = 7;
    public static final int TYPE_REMOVE_TEXT = 8;
    public static final int TYPE_ADD_MUSIC = 9;
    public static final int TYPE_REMOVE_MUSIC = 10;
    public static final int TYPE_ADD_FX = 11;
    public static final int TYPE_REMOVE_FX = 12;
    public static final int TYPE_ADD_PASTER = 13;
    public static final int TYPE_REMOVE_PASTER = 14;
    private final int type;
    private final Object operatorData;
    private int effectGroupId;
    private int effectTrackType;

    public QThemeOperation(int type, Object operatorData) {
        this.type = type;
        this.operatorData = operatorData;
    }

    public int getType() {
        return type;
    }

    public Object getOperatorData() {
        return operatorData;
    }

    public void setEffectGroupID(int groupId) {
        effectGroupId = groupId;
    }

    public void setEffectTrackType(int trackType) {
        effectTrackType = trackType;
    }

    /**
     * Whether the engine has already finished this operation; the stand-in hands each operation
     * over once, before it is finished.
     */
    public boolean operatorFinish() {
        return false;
    }
}
