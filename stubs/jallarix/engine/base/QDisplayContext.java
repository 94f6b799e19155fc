// Stand-in for the native video engine's jallarix.engine.base.QDisplayContext (the engine library is not available here): keeps the display settings
package jallarix.engine.base;

public class QDisplayContext {
    private Object surfaceHolder;
    private int resampleMode;
    private int rotation;

    public QDisplayContext() {
    }

    public QDisplayContext(jallarix.utils.QRect screenRect, jallarix.utils.QRect displayRect, int backColor, int renderFlag, int fill, int resampleMode, int rotation) {
        this.resampleMode = resampleMode;
        this.rotation = rotation;
    }

    public void setSurfaceHolder(Object holder) {
        surfaceHolder = holder;
    }

    public Object getSurfaceHolder() {
        return surfaceHolder;
    }

    public int getResampleMode() {
        return resampleMode;
    }

    public int getRotation() {
        return rotation;
    }
}
