// Stand-in for the native video engine's jallarix.engine.clip.QBoxEffect (the engine library is not available here): plain Java, called members only
package jallarix.engine.clip;

public class QBoxEffect extends QEffect {
    private String externSource;
    private boolean enabled = true;

    public int setExternSource(String source) {
        externSource = source;
        return 0;
    }

    public int switchEffectStatus(boolean enable) {
        enabled = enable;
        return 0;
    }
}
