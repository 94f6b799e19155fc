// Stand-in for the native video engine's jallarix.engine.base.QAlgoUtilsInitParam (the engine library is not available here): plain data
package jallarix.engine.base;

public class QAlgoUtilsInitParam {
    public String mediaPath;
    public QAlgoUtilsParamBase[] params;

    public static class QAlgoUtilsParamBase {
    }

    public static class QAlgoUtilsParamAudioChorus extends QAlgoUtilsParamBase {
    }
}
