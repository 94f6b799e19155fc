// Stand-in for the native video engine's jallarix.engine.clip.QTransition (the engine library is not available here): a transition between clips
package jallarix.engine.clip;

import java.io.Serializable;

public class QTransition implements Serializable {
    private String template;
    private int duration;
    private int cfgIndex;
    private int animatedCfg;

    public String getTemplate() {
        return template;
    }

    public int setTemplate(String template) {
        this.template = template;
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int setDuration(int duration) {
        this.duration = duration;
        return 0;
    }

    public int getCfgIndex() {
        return cfgIndex;
    }

    public int setCfgIndex(int cfgIndex) {
        this.cfgIndex = cfgIndex;
        return 0;
    }

    public int getAnimatedCfg() {
        return animatedCfg;
    }

    public int setAnimatedCfg(int animatedCfg) {
        this.animatedCfg = animatedCfg;
        return 0;
    }

    public boolean isAutomatizm() {
        return false;
    }
}
