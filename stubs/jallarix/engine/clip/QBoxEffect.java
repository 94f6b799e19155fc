// Stand-in for the native video engine's jallarix.engine.clip.QBoxEffect (the engine library is not available here): plain Java, called members only
package jallarix.engine.clip;

public class QBoxEffect extends QEffect {
    private String externSource;
    private boolean enabled = true;

<<<<<<< HEAD
    public int insertEffect(QEffect effect, int index) {
        if (effect == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        children.add(Math.max(0, Math.min(index, children.size())), effect);
        return 0;
    }

    /** The held effect whose uuid (property 4316) is the given one. */
    public QEffect getEffectByUuid(String uuid) {
        for (QEffect child : children) {
            if (uuid != null && uuid.equals(child.getProperty(4316))) {
                return child;
            }
        }
        return null;
    }

    public int moveEffect(QEffect effect, int index) {
        if (!children.remove(effect)) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        return insertEffect(effect, index);
    }

    public int setExternSource(String path) {
        externSource = path;
=======
    public int setExternSource(String source) {
        externSource = source;
>>>>>>> part/effects
        return 0;
    }

    public int switchEffectStatus(boolean enable) {
        enabled = enable;
        return 0;
    }
}
