// Stand-in for the native video engine's jallarix.engine.clip.QMediaSource (the engine library is not available here): a file path or another source object
package jallarix.engine.clip;

import java.io.Serializable;

public class QMediaSource implements Serializable {
    public static final int SOURCE_TYPE_FILE = 0;
    private int sourceType;
    private boolean temporary;
    private Object source;

    public QMediaSource() {
    }

    public QMediaSource(int sourceType, boolean temporary, Object source) {
        this.sourceType = sourceType;
        this.temporary = temporary;
        this.source = source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public Object getSource() {
        return source;
    }
}
