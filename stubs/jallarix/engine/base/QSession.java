// Stand-in for the native video engine's jallarix.engine.base.QSession (the engine library is not available here): a session base class
package jallarix.engine.base;

public class QSession implements java.io.Serializable {
    public static final int ERR_NOT_SUPPORTED = 0x8F0001;
}
