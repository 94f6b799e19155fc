// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMETurboSetting (the engine library is not available here): plain data
package jallarix.engine.base.pcm;

public class QPCMETurboSetting {
    public int extractUnit;
    public boolean callOffBipolar;
}
