// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMEParam (the engine library is not available here): plain data
package jallarix.engine.base.pcm;

public class QPCMEParam {
    public String audioFile;
    public int dataType;
    public int startPos;
    public int len;
    public boolean needLeft;
    public boolean needRight;
    public QPCMETurboSetting turboSetting;
    public QPCMEListener listener;
}
