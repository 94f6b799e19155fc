// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMECallbackData (the engine library is not available here): plain data
package jallarix.engine.base.pcm;

public class QPCMECallbackData {
    public int status;
    public int errCode;
    public int dataType;
    public int processedlen;
    public int totalDuration;
    public QPCMEDataFloat floatData;
}
