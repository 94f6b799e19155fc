// Stand-in for the native video engine's jallarix.utils.QBitmap (the engine library is not available here): a frame buffer of a size
package jallarix.utils;

public class QBitmap {
    private final int width;
    private final int height;
    private final int colorSpace;
    private boolean recycled;

    public QBitmap(int width, int height, int colorSpace) {
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
    }
}
