// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMEDataFloat (the engine library is not available here): plain data
package jallarix.engine.base.pcm;

public class QPCMEDataFloat {
    public float[] left;
    public float[] right;
    public float maxAbsLeft;
    public float maxAbsRight;
}
