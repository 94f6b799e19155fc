// Stand-in for the native video engine's jallarix.utils.QColorSpace (the engine library is not available here): its colour space constant
package jallarix.utils;

public class QColorSpace {
    public static final int QPAF_RGB32_A8R8G8B8 = 0x37000777;
}
