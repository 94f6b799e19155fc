// Stand-in for the native video engine's jallarix.utils.QBitmapFactory (the engine library is not available here): makes frame buffers
package jallarix.utils;

public class QBitmapFactory {
    public static QBitmap createQBitmapBlank(int width, int height, int colorSpace) {
        return new QBitmap(width, height, colorSpace);
    }

    public static QBitmap createQBitmapShareWithAndroidBitmap(int width, int height, int colorSpace) {
        return new QBitmap(width, height, colorSpace);
    }
}
